/*
 * Hosts the preferred streaming apps screen. onViewCreated adds one OttAppsInnerFragment to the
 * layout's container, and onStop saves and reports the selection that was built there. On stop,
 * user-selectable apps missing from selectedAppIds are stored as a JSON profile setting listing
 * their external provider ids. The selected apps are published in a PreferredOttPlatformEvent as
 * two JSON maps, one keyed by app id and one keyed by external provider id.
 */
package com.symerex.client.connect.tv.settings.preferredstreamingapps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.ott.PreferredOttPlatformEvent
import com.symerex.client.connect.core.ott.UnselectedProvidersSetting
import com.symerex.client.rest.data.OttApp
import io.reactivex.rxjava3.core.Completable

class PreferredStreamingAppsFragment : TvBaseFragment() {
    override fun getScreenName(): String {
        return "Preferred Streaming Apps "
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_preferred_streaming_apps_fragment, container, false)
    }

    override fun onStop() {
        val provider = (AppManager.appDependencies as ConnectComponentImpl).getOttAppProvider()
        // For example, with selectable apps A, B and C and selectedAppIds {A}, the saved setting
        // lists the external provider ids of B and C. Apps that are not user-selectable are never
        // listed.
        val unselectedProviders = provider.appsById.values.filter { it.isUserSelectable && !provider.selectedAppIds.contains(it.id) }
        val unselectedProviderIds = unselectedProviders.map { it.externalProviderId }
        val unselectedSetting = UnselectedProvidersSetting(unselectedProviderIds)
        val settingJSONValue = GsonBuilder().create().toJson(unselectedSetting)
        // subscribe is called without callbacks, so the outcome of saving the setting is not
        // observed here.
        Completable.wrap(provider.profileManager.setProfileSetting("unselected_ott_providers", settingJSONValue)).subscribe()

        // Copies the selected ids into a list so the loop below indexes a fixed snapshot.
        val selectedAppIds = provider.selectedAppIds.toList()
        val selectedAppsApsalarValue = mutableMapOf<String, OttApp?>()
        val selectedAppsGTMValue = mutableMapOf<String, OttApp?>()
        for (i in selectedAppIds.indices) {
            selectedAppsApsalarValue[selectedAppIds[i]] = provider.getApp(selectedAppIds[i])
            // If two selected apps share an external provider id, the later one overwrites the
            // earlier entry in this map.
            selectedAppsGTMValue[provider.getExternalProviderId(selectedAppIds[i])] = provider.getApp(selectedAppIds[i])
        }
        val gson = Gson()
        val selectedAppsApsalarValueJSON = gson.toJson(selectedAppsApsalarValue)
        val selectedAppsGTMValueJSON = gson.toJson(selectedAppsGTMValue)
        EventHub.getInstance().publish(PreferredOttPlatformEvent(selectedAppsApsalarValueJSON, selectedAppsGTMValueJSON))
        // The superclass onStop runs only after the setting is saved and the event is published.
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fm: FragmentManager = childFragmentManager
        // The tag check stops a second inner fragment from being added when the child fragment
        // manager already holds one, for example after the view is recreated.
        if (fm.findFragmentByTag("LeanbackAppsFragment") == null) {
            val newFragment = OttAppsInnerFragment()
            val ft = fm.beginTransaction()
            ft.replace(R.id.module_apps_fragment_container, newFragment, "LeanbackAppsFragment")
            // commitNow runs the transaction immediately, so the inner fragment is attached before
            // this method returns.
            ft.commitNow()
        }
    }
}
