package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import java.util.ArrayList
import kotlin.math.min

class SearchNetworkDataSource :
    ContentDataSource<SearchRequest>(ContentDataSource.Type.SEARCH_NETWORK, SearchRequest::class.java) {
    /**
     * Filled once from the navigator search and then paged through by offset.
     */
    val providerNames = ArrayList<String>()

    public override fun isRefreshable(): Boolean {
        return false
    }

    public override fun createDefaultRequest(): Any {
        val searchRequest = SearchRequest()
        searchRequest.addParam("facets", SearchRequest.Facet.PROVIDER_NETWORKS.getValue())
        return searchRequest
    }

    public override fun load(data: SearchRequest): io.reactivex.rxjava3.core.Observable<*> {
        // The first load fetches provider names; later loads page through the stored names.
        if (providerNames.isEmpty()) {
            val onDemand = AppManager.instance.getOnDemand()
            data.setRegion(AppManager.component.epgDmaManager.getRegions())
            val async = onDemand
                .searchNavigators(data)
                .j(ProviderNetworkFetcher<Any, Any>(this))
            return async
        } else if (hasMore) {
            // The end is capped at the list size, e.g. offset 30 with 45 names loads names 30 to
            // 44.
            val subSize = min((offset + PROVIDER_NETWORK_LIMIT).toDouble(), providerNames.size.toDouble()).toInt()
            val async = SingleFlatMapObservable(
                AppManager.mainController.getNetworkManager()
                    .loadNetworks(providerNames.subList(offset, subSize)),
                NetworkListMapper<Any, Any>(this)
            )
            return async
        } else {
            // Without more pages the load completes without emitting.
            return ObservableEmpty.INSTANCE
        }
    }

    companion object {
        internal const val PROVIDER_NETWORK_LIMIT = 30
    }
}
