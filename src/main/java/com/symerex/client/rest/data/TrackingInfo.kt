/*
 * Holds the tracking URL lists for click, view and error events, read by Gson from snake_case JSON
 * keys.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class TrackingInfo(
    @SerializedName("click_events")
    var clickEventsUrls: List<String> = listOf(),

    @SerializedName("view_events")
    var viewEventsUrls: List<String> = listOf(),

    @SerializedName("error_events")
    var errorEventsUrls: List<String> = listOf()
)
