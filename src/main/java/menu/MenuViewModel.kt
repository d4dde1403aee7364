package menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.menu.MenuItem
import com.symerex.client.connect.core.menu.MobileMenuModel

/**
 * MobileMenuModel View Model
 */

class MenuViewModel : ViewModel() {

    /**
     * MobileMenuModel items to be displayed in Menu
     */
    val menuItems: MutableLiveData<List<MenuItem>>

    /**
     * MobileMenuModel Model instance
     */
    private val menuModel: MobileMenuModel = MobileMenuModel()

    /**
     * initialize menu View Model View Model
     */
    init {
        // Seeded with the current items before the listener is attached, so observers get a value
        // even if the model never reports a change.
        menuItems = MutableLiveData()
        menuItems.setValue(menuModel.mainNavItems)
        menuModel.listener = MenuItemsListener(this)
    }

    /**
     * Clean the model when view model is cleared from view
    */
    override fun onCleared() {
        // Cleans the model before the base class clears the view model.
        menuModel.clean()
        super.onCleared()
    }
}
