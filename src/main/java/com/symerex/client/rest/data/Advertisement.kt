/*
 * Holds one advertisement as JSON data for Gson, whose SerializedName annotations tie each
 * snake_case key to a camelCase property. Besides display fields such as titles, images,
 * description, rating, logo and dwell time, it can carry an error wrapper, tracking info, and
 * linked series, video-on-demand, channel and shared-reference data.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName
import com.symerex.client.rest.data.sharedref.SharedRef
import com.symerex.platform.core.dto.ErrorWrapper

/**
 * Properties without SerializedName, namely discard and rgb, use their own names as JSON keys;
 * renamed ones differ, so custom_creative fills customCreativeImage and main_title_image fills
 * titleImageUrl.
 */
data class Advertisement(
        @SerializedName("external_provider_id") var externalProviderId: String?,
        @SerializedName("shared_ref_id") var sharedRefId: String?,
        @SerializedName("series_metadata_root_id") var seriesMetadataRootId: String?,
        @SerializedName("ad_error") var adError: ErrorWrapper?,
        var discard: String,
        @SerializedName("tracking_info") var trackingInfo: TrackingInfo?,
        @SerializedName("call_to_action") var callToAction: String?,
        @SerializedName("companion_video") var companionVideo: String?,
        @SerializedName("display_dwell_time") var displayDwellTime: Int,
        @SerializedName("custom_creative") var customCreativeImage: String?,
        var rgb: String,
        @SerializedName("main_title_text") var titleText: String?,
        @SerializedName("main_title_image") var titleImageUrl: String?,
        @SerializedName("program_description") var programDescription: String?,
        @SerializedName("program_rating") var programRating: String?,
        @SerializedName("branding_logo") var brandingLogoUrl: String?,
        @SerializedName("line_item_id") var lineItemId: String,
        @SerializedName("ad_series") var adSeriesData: SeriesData?,
        @SerializedName("ad_vod") var adVodData: VideoOnDemandData?,
        @SerializedName("ad_channels") var adChannelsData: List<ChannelData>?,
        @SerializedName("ad_shared_ref") var adSharedRef: SharedRef?)
