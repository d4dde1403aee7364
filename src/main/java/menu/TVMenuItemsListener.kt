/*
 * Forwards each TVMenuModel item change to TVMenuViewModel by logging it and then replacing the
 * view model's LiveData value with the new list.
 */
package menu

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.menu.MainNavDisplayItem
import com.symerex.client.connect.core.menu.TVMenuModel

class TVMenuItemsListener(private val viewModel: TVMenuViewModel):TVMenuModel.Listener {

    override fun onMenuItemsChanged(items: List<MainNavDisplayItem>) {
        EventHub.getInstance().debug(TVMenuViewModelTag.TAG, "View Model Menu Items Changed!")
        // LiveData.setValue must run on the main thread, so this callback has to be delivered
        // there.
        viewModel.menuItems.setValue(items)
    }
}
