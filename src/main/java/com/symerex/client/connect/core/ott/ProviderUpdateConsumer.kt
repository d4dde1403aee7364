/*
 * Applies an emitted provider map. Its values are copied into a new list and handed to
 * OttAppProvider.updateApps, and the deeplink handler's onProvidersUpdated is called only after
 * that update.
 */
package com.symerex.client.connect.core.ott

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.OttProviderData
import io.reactivex.rxjava3.functions.Consumer

internal class ProviderUpdateConsumer(private val provider: OttAppProvider) :
    Consumer<Any> {
    override fun accept(providers: Any) {
        val map = providers as Map<String, OttProviderData>
        EventHub.getInstance().debug("OttAppProvider", "Updating Providers list")
        OttAppProvider.updateApps(
            provider,
            ArrayList(map.values)
        )
        (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler.onProvidersUpdated()
    }
}
