/*
 * Forwards each MobileMenuModel item change to MenuViewModel by logging it and then replacing the
 * view model's LiveData value with the new list.
 */
package menu

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.menu.MenuItem
import com.symerex.client.connect.core.menu.MobileMenuModel

class MenuItemsListener(
    private val viewModel: MenuViewModel
) : MobileMenuModel.Listener {

    override fun onMenuItemsChanged(items: List<MenuItem>) {
        EventHub.getInstance().debug(MenuViewModelTag.TAG, "View Model Menu Items Changed!")
        // LiveData.setValue must run on the main thread, so this callback has to be delivered
        // there.
        viewModel.menuItems.setValue(items)
    }
}
