/*
 * Listener with two no-argument callbacks, onRelease and onReady.
 */
package app.ui.rows;

public interface RowEventListener {
    void onRelease();

    void onReady();
}
