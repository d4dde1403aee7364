/*
 * Takes the navigators returned by a provider-networks search and stores every provider name from
 * navigators of the PROVIDER_NETWORKS facet in the owner. It then fetches the networks for the
 * first slice of those names, and NetworkListMapper converts them.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.rest.data.Navigator
import com.symerex.client.util.Checks
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import java.util.Locale
import kotlin.math.min

class ProviderNetworkFetcher<T, R>(val owner: SearchNetworkDataSource) : io.reactivex.rxjava3.functions.Function<List<Navigator>, io.reactivex.rxjava3.core.Observable<ContentData>> {
    override fun apply(t: List<Navigator>): io.reactivex.rxjava3.core.Observable<ContentData> {
        val navigators = t

        // An empty navigator list ends the stream without items and leaves providerNames empty, so
        // the owner searches again on its next fetch.
        if (Checks.isEmpty(
                navigators
            )
        ) return io.reactivex.rxjava3.core.Observable.empty()

        for (it in navigators) {
            // Each navigator name, once upper-cased, must match a Facet constant, because valueOf
            // accepts nothing else.
            if (SearchRequest.Facet.valueOf(it.name.uppercase(Locale.getDefault())) == SearchRequest.Facet.PROVIDER_NETWORKS) {
                for (navigator in it.entries) {
                    owner.providerNames.add(
                        navigator.name as String
                    )
                }
            }
        }

        // Caps the first request at 30 names: 12 names fetch all 12, while 50 names fetch the
        // first 30.
        val subSize = min(SearchNetworkDataSource.PROVIDER_NETWORK_LIMIT.toDouble(), owner.providerNames.size.toDouble()).toInt()

        val async = SingleFlatMapObservable(
            AppManager.component.networkConstantsProvider.get().fetchNetworks(owner.providerNames.subList(0, subSize)),
            NetworkListMapper<Any, Any>(owner)
        )

        return async
    }

}
