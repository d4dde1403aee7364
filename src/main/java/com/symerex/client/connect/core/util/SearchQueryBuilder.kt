/*
 * Translates a store of search-request parameters into the server's query parameter names. Several
 * keys are copied under new names, and the recommendation type becomes reference types. The device
 * list becomes play:: DRM rights, and the availability setting decides the start_time and
 * timeslice window. The input store is only read; a fresh QueryParamStore is built and returned.
 */
package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.epg.EpgConfig
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.QueryParamStore
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

object SearchQueryBuilder {

    /**
     * Builds a search query from the search [parameters][params] embedded in a [QueryParamStore].
     *
     * @param params The [QueryParamStore] that stores all search parameters
     * @return The built search query in a [QueryParamStore]
     */
    @JvmStatic
    fun buildSearchQuery(params: QueryParamStore): QueryParamStore {

        val queryParams = QueryParamStore()
        // Each input key is renamed, for example region to regions and parental_rating to
        // child_protection_rating.
        queryParams.putValue("regions", params.params["region"], false)
        queryParams.putValue("child_protection_rating", params.params["parental_rating"], false)
        queryParams.putValue("genre_list", params.params["genre"], false)
        queryParams.putValue("exclude_genre", params.params["exclude_genre"], false)
        queryParams.putValue("offer_ids", params.params["offer_id"], false)

        // Resolve the value of the recommendation_type parameter to the reference types requested by the server
        val recommendationType = params.params["recommendation_type"]
        // Matched case-insensitively against the enum's toString. SERIES gives ref_types series,
        // MOVIE gives vod,program plus category movies, and any other or missing value adds
        // neither.
        if (SearchRequest.RecommendationType.SERIES.toString().equals(recommendationType, ignoreCase = true)) {
            queryParams.putValue("ref_types", "series", false)
        } else if (SearchRequest.RecommendationType.MOVIE.toString().equals(recommendationType, ignoreCase = true)) {
            queryParams.putValue("ref_types", "vod,program", false)
            queryParams.putValue("category", "movies", false)
        }

        queryParams.putValue("provider_networks", params.params["network"], false)

        val device = params.params["device"]
        if (device != null) {
            // Each CSV device gets a play:: prefix, so "phone,tv" becomes "play::phone,play::tv".
            val devices = StringUtils.csvToList(device)
            val drmRights = StringUtils.listToCSV(devices.map { "play::$it" })
            queryParams.putValue("drm_rights", drmRights, false)
        }

        val availability = params.params["availability"]
        // A playable request covers only the catch-up window, and a missing availability also adds
        // EPG retention; any other availability value adds no time parameters.
        if ("playable".equals(availability, ignoreCase = true)) {
            val now = TimeUtils.getCurrentTime()
            // round up to the next hundred, then step back by the catch-up window
            val start = now - now % 100L + 100L - ContentRefResolver.getCatchupWindowSeconds()
            // For example, now 10050 and a 3600 window give start_time 6500 and timeslice 3600.
            QueryParamStore.putLongParam(queryParams, "start_time", start)
            QueryParamStore.putLongParam(queryParams, "timeslice", ContentRefResolver.getCatchupWindowSeconds())
        } else if (availability == null) {
            val now = TimeUtils.getCurrentTime()
            val start = now - now % 100L + 100L - ContentRefResolver.getCatchupWindowSeconds()
            QueryParamStore.putLongParam(
                queryParams,
                "start_time",
                start
            )

            // For example, a 3600 window and 86400 of retention give timeslice 90000, from the
            // same start as the playable case.
            val duration = ContentRefResolver.getCatchupWindowSeconds() + EpgConfig.getInstance().retentionSeconds
            QueryParamStore.putLongParam(queryParams, "timeslice", duration)
        }

        return queryParams
    }
}
