package com.symerex.client.connect.tv.settings.preferredstreamingapps

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.rest.data.OttApp

class OttAppsViewModel : ViewModel() {
    val appsLiveData = MutableLiveData<List<OttApp>>()
    val appsData: MutableLiveData<List<OttApp>> = appsLiveData
    val provider: OttAppProvider = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider

    init {
        appsData.postValue(provider.appList)
    }

    /**
     * Toggles the selection of the given app and publishes the updated app list.
     */
    fun changeAppSelection(ottApp: OttApp) {
        // The app's flag and provider.selectedAppIds are kept in step only through this method.
        ottApp.isSelected = !ottApp.isSelected
        if (ottApp.isSelected) {
            provider.selectedAppIds.add(ottApp.id)
        } else {
            provider.selectedAppIds.remove(ottApp.id)
        }
        // appsLiveData and appsData are the same object, so observers of appsData see this list.
        appsLiveData.setValue(provider.appList)
    }
}
