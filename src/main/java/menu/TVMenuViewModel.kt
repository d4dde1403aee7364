package menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.menu.MainNavDisplayItem
import com.symerex.client.connect.core.menu.TVMenuModel

class TVMenuViewModel : ViewModel() {

    /**
     * TVMenuModel items to be displayed in Menu
     */
    val menuItems: MutableLiveData<List<MainNavDisplayItem>>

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
        menuItems = MutableLiveData()
        menuItems.setValue(menuModel.mainNavItems)
        // Listener is attached after seeding, so the first value comes from mainNavItems.
        menuModel.listener = TVMenuItemsListener(this)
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
