/*
 * Non-pageable source of provider networks found through search. The first fetch searches with the
 * provider-networks facet, and ProviderNetworkFetcher collects the names and fetches their first
 * slice. Later fetches slice the stored names from pageIndex for as long as NetworkListMapper's
 * recomputed hasNext is true.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import java.util.ArrayList
import kotlin.math.min

class SearchNetworkDataSource :
    ContentDataSource<SearchRequest>(ContentDataSource.Type.SEARCH_NETWORK, SearchRequest::class.java) {
    val providerNames = ArrayList<String>()

    override fun isPageable(): Boolean {
        return false
    }

    override fun getDefaultRequest(): SearchRequest {
        val searchRequest = SearchRequest()
        searchRequest.addParam("facets", SearchRequest.Facet.PROVIDER_NETWORKS.value())
        return searchRequest
    }

    override fun fetchPage(data: SearchRequest): io.reactivex.rxjava3.core.Observable<ContentData> {
        // Names come only from a search and are kept afterwards, so a search runs only while the
        // list is still empty.
        if (providerNames.isEmpty()) {
            val onDemand = AppManager.mainController.getOnDemandManager()
            data.setRegion(AppManager.component.epgDmaManager.getRegions())
            val async = onDemand
                .search(data)
                .flatMap(ProviderNetworkFetcher<Any, Any>(this))
            return async
        } else if (hasNext) {
            // For example, 75 names at page index 60 fetch indices 60 to 74, since min(90, 75) is
            // 75.
            val subSize = min((pageIndex + PROVIDER_NETWORK_LIMIT).toDouble(), providerNames.size.toDouble()).toInt()
            val async = SingleFlatMapObservable(
                AppManager.component.networkConstantsProvider.get()
                    .fetchNetworks(providerNames.subList(pageIndex, subSize)),
                NetworkListMapper<Any, Any>(this)
            )
            return async
        } else {
            return io.reactivex.rxjava3.core.Observable.empty()
        }
    }

    companion object {
        /**
         * Number of provider names requested in each network fetch.
         */
        internal const val PROVIDER_NETWORK_LIMIT = 30
    }
}
