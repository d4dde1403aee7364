package com.symerex.client.connect.tv.settings.preferredstreamingapps

import androidx.lifecycle.b0_2
import androidx.lifecycle.p_2
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.rest.data.OttApp

class OttAppsViewModel : b0_2() {
    val appsLiveData = p_2<List<OttApp>>()
    val appsData: p_2<List<OttApp>> = appsLiveData
    val provider: OttAppProvider = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider

    init {
        appsData.i(provider.appList)
    }

    /**
     * Toggles the selection of the given app and publishes the updated app list.
     */
    fun changeAppSelection(ottApp: OttApp) {
        // The app's flag and provider.selectedIds are kept in step only through this method.
        ottApp.isSelected = !ottApp.isSelected
        if (ottApp.isSelected) {
            provider.selectedIds.add(ottApp.id)
        } else {
            provider.selectedIds.remove(ottApp.id)
        }
        // appsLiveData and appsData are the same object, so observers of appsData see this list.
        appsLiveData.j(provider.appList)
    }
}
