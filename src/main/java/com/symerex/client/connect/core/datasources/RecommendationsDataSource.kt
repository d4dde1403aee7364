/*
 * Base for recommendation sources. Subclasses supply fetchRecommendations, and loadRecommendations
 * fills in the request, calls it, and maps each response to ContentData through the mapper.
 * startIndex is the paging cursor that reset clears, and getPageLength caps the length sent at 50.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CallbackDispatcher as RecommendationsMapper
import com.symerex.client.connect.core.ott.getLineup
import com.symerex.client.connect.core.ott.isLineupEnabled
import com.symerex.client.connect.core.ott.ottProviderIds
import com.symerex.client.connect.core.util.PlaceholderResolver
import com.symerex.client.rest.data.RecommendationsResponse
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.core.Observable
import analytics.AnalyticsTracker
import kotlin.math.min

/**
 * Base data source for recommendations.
 */
abstract class RecommendationsDataSource(type: ContentDataSource.Type) :
    ContentDataSource<RecommendationRequest>(type, null) {
    /*
     * Starting index
     */
    @JvmField
    var startIndex: Long = 0L

    /**
     * startIndex is cleared before the base reset so the next load starts from the first item.
     */
    override fun reset() {
        startIndex = 0L
        super.reset()
    }

    abstract fun fetchRecommendations(request: RecommendationRequest): Observable<RecommendationsResponse>

    fun loadRecommendations(data: RecommendationRequest): Observable<ContentData> {
        val selectionRequestParams = data

        val segments = selectionRequestParams.extendedParams
        val contentPreviews = selectionRequestParams.params
        // With extendedParams, profile regions and device are set. child_protection_rating is
        // removed and put as parental_rating, then set again from the tracker's rating. drm_rights
        // is dropped, and excluded genres are added when non-blank.
        if (segments) {
            selectionRequestParams.setParam(
                "region",
                (AppManager.appDependencies as ConnectComponentImpl).profileManager.userRegions
            )
            selectionRequestParams.putParam(
                "parental_rating",
                contentPreviews.remove("child_protection_rating") as String?,
                false
            )
            contentPreviews.remove("drm_rights") as String?
            selectionRequestParams.setParam("parental_rating", AnalyticsTracker.getParentalRating())
            selectionRequestParams.setParam("device", AppManager.getDevice())
            val genre = AnalyticsTracker.getExcludedGenres()
            if (StringUtils.hasText(genre)) {
                selectionRequestParams.putParam("exclude_genre", genre, false)
            }
        }

        // Add min required params
        if (startIndex > 0L) {
            selectionRequestParams.putParam(
                "start_index",
                startIndex.toString(), false
            )
        }
        selectionRequestParams.putParam(
            "length",
            getPageLength().toString(), false
        )

        PlaceholderResolver.resolvePlaceholders(contentPreviews)
        // lineup is always set, to an empty string when lineups are off; channel requests get no
        // ott_provider_ids.
        val lineUp: String = if (isLineupEnabled()) {
            getLineup()
        } else {
            ""
        }
        selectionRequestParams.setParam("lineup", lineUp)
        if (selectionRequestParams.contentType != "channel") {
            selectionRequestParams.setParam(
                "ott_provider_ids",
                ottProviderIds()
            )
        }

        val contentStream: Observable<ContentData>
        contentStream = fetchRecommendations(selectionRequestParams).flatMap(
            RecommendationsMapper(this, 1) as io.reactivex.rxjava3.functions.Function<Any, Observable<ContentData>>
        )
        return contentStream
    }

    /**
     * For example, pageSize 25 sends 25, while pageSize 100 sends 50.
     */
    open fun getPageLength(): Int {
        return min(pageSize, 50)
    }
}
