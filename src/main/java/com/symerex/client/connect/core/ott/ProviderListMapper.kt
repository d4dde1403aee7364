/*
 * Stores an emitted provider list through OttAppProvider.updateApps, then emits the provider's
 * apps list as it stands after that update.
 */
package com.symerex.client.connect.core.ott

import com.symerex.client.rest.data.OttProviderData
import io.reactivex.rxjava3.functions.Function

internal class ProviderListMapper(private val provider: OttAppProvider) :
    Function<Any, List<OttProviderData>> {
    override fun apply(t: Any): List<OttProviderData> {
        OttAppProvider.updateApps(provider, t as List<OttProviderData>)
        return provider.apps
    }
}
