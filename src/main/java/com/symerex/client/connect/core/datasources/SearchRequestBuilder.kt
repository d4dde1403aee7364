/*
 * Builds the search request for a series' episodes and offers a suspend call that loads every
 * episode response for a series. The request covers VOD and program items within a start-time
 * window. It also carries the region, the analytics defaults, an optional genre exclusion and,
 * when useDefaultSort is set, a restriction to purchased offer IDs.
 */
package com.symerex.client.connect.core.datasources

import app.connect.search.SearchResults
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.util.Checks
import com.symerex.client.util.TimeUtils
import analytics.AnalyticsTracker

class SearchRequestBuilder(
    val useDefaultSort: Boolean
) {
    val onDemand = AppManager.mainController.getOnDemandManager()

    fun buildEpisodeSearchRequest(seriesId: String?): SearchRequest {
        // one week back
        val start = TimeUtils.getRoundedTimeSeconds(5) - 604800

        val request = SearchRequest()
        request.addRefType(SearchRequest.RefType.VOD)
        request.addRefType(SearchRequest.RefType.PROGRAM)
        request.setSort(
            "episode_number,original_air_date,start_of_availability,name",
            "desc,desc,desc,asc"
        )
        val cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT
        // The default cache time is applied only when it is set; otherwise the request keeps its
        // own value.
        if (cacheTime != null) {
            request.cacheTime = cacheTime
        }

        request.setRegion(AppManager.component.epgDmaManager.getRegions())
        AnalyticsTracker.applyDefaults(request)

        val excludedGenre = AnalyticsTracker.getExcludedGenres()
        if (Checks.hasText(excludedGenre)) {
            request.addFilter("exclude_genre", excludedGenre, false)
        }

        request.addFilter("series_id", seriesId, false)
        request.addFilter("start_time", start.toString(), false)
        // 1209600 is exactly twice the 604800 subtracted for the start time.
        request.addFilter("timeslice", "1209600", false)

        request.addRefType(SearchRequest.RefType.VOD)
        request.addRefType(SearchRequest.RefType.PROGRAM)
        request.expandResults = true
        request.setSort("episode_number,original_air_date,availability_time", "desc,desc,desc")
        if (useDefaultSort) {
            // The purchased offer IDs are read from the vending manager at build time, so
            // purchases made later need a newly built request.
            request.setRestrictions(com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds())
        }

        return request
    }

    /**
     * Every episode page of the series, loaded in parallel off the calling thread.
     */
    suspend fun loadAllEpisodeResponses(seriesId: String): List<SearchResults>? = allEpisodeResponses(this, seriesId)
}
