/*
 * Callback interface with a single no-argument method and no return value.
 */
package app.ui;

public interface ScrollListener {
    void onScrollChanged();
}
