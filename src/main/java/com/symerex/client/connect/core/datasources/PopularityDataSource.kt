/*
 * Serves popularity recommendations as a non-pageable source. fetchPage delegates to the inherited
 * loadRecommendations, and fetchRecommendations supplies the raw popularity response from the
 * guide API.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.RecommendationsResponse

open class PopularityDataSource : RecommendationsDataSource {

    constructor() : this(ContentDataSource.Type.POPULARITY_RECOMMENDATION)
    constructor(dataSourceType: ContentDataSource.Type) : super(dataSourceType)

    final override fun fetchPage(requestObject: RecommendationRequest): io.reactivex.rxjava3.core.Observable<ContentData> {
        return loadRecommendations(requestObject)
    }

    final override fun isPageable(): Boolean {
        return false
    }

    final override fun fetchRecommendations(requestObject: RecommendationRequest): io.reactivex.rxjava3.core.Observable<RecommendationsResponse> {
        val call: rx.Observable<RecommendationsResponse> =
            AppManager.component.getGuideApi().getPopularityRecommendations(requestObject.params)
        // Only converts the RxJava 1 observable to RxJava 3; the request params pass through
        // unchanged.
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(call)
    }
}
