/*
 * Pairs a ModuleSection with a BadgeBinder by handing both to PresenterItem, adding no behaviour
 * of its own.
 */
package app.badge.ui;

import app.tv.browse.BadgeBinder;
import app.tv.browse.BadgeCallbacks;
import modules.PresenterItem;
import tilelist.ModuleSection;

public final class BadgePresenter
        extends PresenterItem<ModuleSection, modules.ItemPresenter<ModuleSection, ?>> {
    public BadgePresenter(final ModuleSection data, final BadgeBinder presenter) {
        super(data, presenter);
    }
}
