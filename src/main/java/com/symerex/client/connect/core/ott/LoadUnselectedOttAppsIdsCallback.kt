/*
 * Parses a JSON settings string into an UnselectedProvidersSetting, stores it on the provider and
 * then applies that stored value.
 */
package com.symerex.client.connect.core.ott

import com.google.gson.GsonBuilder

internal class LoadUnselectedOttAppsIdsCallback(private val ottAppProvider: OttAppProvider) : (String?) -> Unit {

    override fun invoke(s: String?) {
        ottAppProvider.unselectedApps = GsonBuilder().create().fromJson(s, UnselectedProvidersSetting::class.java)
        ottAppProvider.applyUnselectedApps(ottAppProvider.unselectedApps)
    }
}
