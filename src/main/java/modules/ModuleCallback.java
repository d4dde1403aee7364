/*
 * Callback for replacing one item at a position and for refreshing the whole list.
 */
package modules;

public interface ModuleCallback {

    void onItemUpdated(int position, Object newItem);

    void onRefresh();
}
