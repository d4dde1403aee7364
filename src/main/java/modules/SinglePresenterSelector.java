/*
 * Selector that returns the same presenter for every item, giving the adapter a single view type.
 */
package modules;

import app.badge.ui.BadgePresenterFactory;

public final class SinglePresenterSelector implements BadgePresenterFactory {

    public final ItemPresenter presenter;

    public SinglePresenterSelector(ItemPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final ItemPresenter createPresenter(Object item) {
        return presenter;
    }
}
