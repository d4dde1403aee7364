package modules;

import app.badge.ui.BadgePresenterFactory;

/**
 * Takes each item's presenter from the item itself; every item must be a PresenterItem.
 */
public final class PresenterItemSelector implements BadgePresenterFactory {

    @Override
    public final ItemPresenter createPresenter(Object item) {
        return ((PresenterItem) item).presenter;
    }
}
