/*
 * Holds the query for a recommendations call on top of RecordingRequest's param store. The
 * constructors set a length of 50, and optionally the type and availability, or copy another
 * store's params. applyDefaults adds device, region, length and parental rating. isAllowed limits
 * the keys to VALID_KEYS, and getOffset reads start_index back as a number.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.QueryParamStore
import app.connect.component.ConnectComponentImpl
import analytics.AnalyticsTracker
import app.connect.search.RecordingRequest

class RecommendationRequest : RecordingRequest {

    @JvmField
    var recommendationType: String? = null

    @JvmField
    var contentType: String? = null

    @JvmField
    var rangeKey: String? = null

    @JvmField
    var queryString: String? = null

    /** false sends the request past the response cache. */
    @JvmField
    var useCache = true

    /** Set by callers that build the request from a popular.json URI; nothing reads it here. */
    @JvmField
    var popular = false

    /** Asks the data source to add the profile's region, device, parental rating and excluded genres. */
    @JvmField
    var extendedParams = false

    /** The active profile, set when the request's task runs. */
    @JvmField
    var profileId: String? = null

    constructor() : super() {
        setLength(50)
        val startIndex: Int? = 0
        if (startIndex != null && startIndex > 0) {
            putParam("start_index", startIndex.toString(), false)
        }
    }

    /**
     * recommendationType goes to the recommendation_type param and contentType to availability;
     * the fields of the same names stay unset.
     */
    constructor(
        recommendationType: String?,
        contentType: String?
    ) : this() {
        putParam("recommendation_type", recommendationType, false)
        putParam("availability", contentType, false)
    }

    /**
     * Copies all params of the given store into this request after the default setup has run.
     */
    constructor(recordingRequest: QueryParamStore) : this() {
        params.putAll(recordingRequest.params)
    }

    override fun isAllowed(key: String): Boolean {
        // A key is allowed only when it matches an entry of VALID_KEYS exactly, found by a linear
        // scan.
        return VALID_KEYS.indexOf(key) >= 0
    }

    /**
     * Returns null when start_index is unset; a non-numeric value throws from toInt.
     */
    override fun getOffset(): Int? {
        val offset = getParam(
            "start_index"
        )
        return if (offset != null) offset.toInt() else null
    }

    fun applyDefaults() {
        putParam(
            "device",
            AppManager.getDevice(), false
        )
        putParam(
            "region", (AppManager.appDependencies as ConnectComponentImpl).epgDmaManager.getRegions(),
            false
        )
        QueryParamStore.putDefault(
            this,
            "length",
            50
        )
        val offset = getOffset()
        if (offset != null && offset > 0) {
            putParam(
                "start_index",
                getOffset().toString(),
                false
            )
        }
        putParam(
            "parental_rating",
            AnalyticsTracker.getParentalRating(),
            false
        )
    }

    companion object {
        /**
         * The keys this request accepts; a key outside the list, such as child_protection_rating,
         * is refused by isAllowed.
         */
        @JvmField
        val VALID_KEYS = arrayOf(
            "recommendation_type",
            "device",
            "region",
            "length",
            "start_index",
            "parental_rating",
            "availability",
            "genre",
            "network",
            "offer_id",
            "provider_categories",
            "is_out_of_home_enabled",
            "exclude_genre",
            "exclude_parental_rating",
            "lineup",
            "ott_provider_ids"
        )
    }
}
