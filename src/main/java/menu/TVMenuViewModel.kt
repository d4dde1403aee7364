package menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.p_2
import com.symerex.client.connect.core.menu.MainNavDisplayItem
import com.symerex.client.connect.core.menu.TVMenuModel

class TVMenuViewModel : ViewModel() {

    /**
     * TVMenuModel items to be displayed in Menu
     */
    val menuItems: p_2<List<MainNavDisplayItem>>

    /**
     * TVMenuModel Model instance
     */
    private val menuModel: TVMenuModel

    /**
     * initialize menu View Model View Model
     */
    init {
        // Created here, before the list is seeded from it.
        menuModel = TVMenuModel()
        menuItems = p_2()
        menuItems.j(menuModel.mainNavItems)
        // Listener is attached after seeding, so the first value comes from mainNavItems.
        menuModel.setListener(TVMenuItemsListener(this))
    }


    /**
     * Clean the model when view model is cleared from view
     */
    override fun onCleared() {
        // Model is cleaned before the base call.
        menuModel.clean()
        super.onCleared()
    }
}
