package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.RecommendationsResponse

/**
 * Recommendation source backed by the popularity endpoint; results come in one unpaged response.
 */
open class PopularityDataSource : RecommendationsDataSource {

    constructor() : this(ContentDataSource.Type.POPULARITY_RECOMMENDATION)
    constructor(dataSourceType: ContentDataSource.Type) : super(dataSourceType)

    final override fun fetchPage(requestObject: RecommendationRequest): li.n_2<ContentData> {
        return fetchRecommendations(requestObject)
    }

    final override fun isPageable(): Boolean {
        return false
    }

    final override fun requestRecommendations(requestObject: RecommendationRequest): li.n_2<RecommendationsResponse> {
        val call: rx.p_2<RecommendationsResponse> =
            AppManager.apiProvider.getCoreApi().getPopularityRecommendations(requestObject.queryParams)
        // Turns the older Rx call into an RxJava 3 observable.
        return hu.akarnokd.rxjava3.interop.e_2.b(call)
    }
}
