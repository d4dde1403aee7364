/*
 * Declares one method that builds an ItemPresenter for a given item.
 */
package app.badge.ui;

import modules.ItemPresenter;

public interface BadgePresenterFactory {
    public ItemPresenter createPresenter(Object item);
}
