/*
 * Holds one content tile as parsed from a JSON response by Gson, mapping snake_case keys to
 * properties through SerializedName and matching unannotated properties by their own names.
 * Besides scheduling, availability, channel and offer fields, it carries a list of extended
 * metadata attributes, which getExtendedProperty searches by name so that callers can read
 * attributes that have no dedicated property.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName
import com.symerex.client.rest.ExtendedMetadata
import com.symerex.client.rest.data.sharedref.SharedRefMemberAsset

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor. A
 * key missing from the JSON then keeps its default here, such as an empty string, zero, false or
 * an empty list. The properties are var so that they can still be reassigned after parsing.
 */
data class Tile (
        @SerializedName("ref_id") var refId: String = "",
        @SerializedName("ref_type") var refType: String = "",
        @SerializedName("display_position") var displayPosition: Int = 0,
        var name: String = "",
        var description: String = "",
            @SerializedName("thumbnail_id") var thumbnailId: String = "",
            var images: List<ImageData>? = emptyList(),
        @SerializedName("thumbnail_format_list") var thumbnailFormatList: List<String>? = emptyList(),
        var category: List<String>? = emptyList(),
        @SerializedName("genre_list") var genreList: List<String>? = emptyList(),
        @SerializedName("sku_ids") var skuIds: List<String>? = emptyList(),
        var network: String? = "",
        @SerializedName("provider_networks") var providerNetworks: List<String>? = emptyList(),
        @SerializedName("series_id") var seriesId: String? = "",
        @SerializedName("external_url") var externalUrl: String? = "",
        @SerializedName("start_time") var startTime: Long = 0,
        @SerializedName("end_time") var endTime: Long = 0,
        var duration: Int = 0,
        @SerializedName("offer_type") var offerType: String? = "",
        @SerializedName("em_format") var emFormat: String? = "",
        @SerializedName("start_of_availability") var startOfAvailability: String? = "",
        @SerializedName("child_protection_rating") var childProtectionRating: String? = "",
        @SerializedName("original_air_date") var originalAirDate: String? = "",
        @SerializedName("em_artist_name") var artistName: String? = "",
        @SerializedName("series_name") var seriesName: String? = "",
            var offers: List<OfferInfo>? = emptyList(),
        @SerializedName("extended_metadata_attributes") var metaData: List<ExtendedMetadata> = emptyList(),
        var assets: List<SharedRefMemberAsset> = emptyList(),
        @SerializedName("is_catchup_enabled") var isCatchupEnabled: Boolean = false,
        @SerializedName("is_startover_enabled") var isStartoverEnabled: Boolean = false,
        var year: String? = "",
        @SerializedName("episode_number") var episodeNumber: String? = "",
        @SerializedName("season_number") var seasonNumber: String? = "",
        @SerializedName("media_class") var mediaClass: String? = "",
        @SerializedName("media_id") var mediaId: String? = "",
        @SerializedName("channel_number") var channelNumber: Long = 0,
        @SerializedName("channel_id") var channelId: String? = "",
        @SerializedName("actors_list") var actorsList: List<String> = emptyList(),
        @SerializedName("audio_lang") var audioLang: String = "",
        @SerializedName("shared_ref_id") var sharedRefId: String = "",
        @SerializedName("metadata_root_id") var metadataRootId: String = "",
        var expires: Long = 0,
        @SerializedName("drm_rights") var drmRights: List<String> = emptyList(),
        @SerializedName("is_location_chk_reqd") var isLocationChkReqd: Boolean = false,
        @SerializedName("catchup_duration") var catchupDuration: Long = 0,
        @SerializedName("is_timeshift_enabled") var isTimeshiftEnabled: Boolean = false,
        @SerializedName("timeshift_duration") var timeshiftDuration: Long = 0 ,
        @SerializedName("is_recording_enabled") var isRecordingEnabled: Boolean = false,
        @SerializedName("suspension_time") var suspensionTime: Long = 0,
        var media: List<MediaData> = emptyList()) {

    // Does a linear, case-insensitive scan of metaData by attribute name and returns the value of
    // the first match, or null when nothing matches. For example, asking for "RATING" finds an
    // entry named "rating".
    fun  getExtendedProperty(fieldName : String?) :String? {
        // orEmpty keeps the loop from failing when Gson has stored a JSON null in metaData despite
        // its non-null declared type.
        for (metaData in metaData.orEmpty()) {
            // Kotlin's nullable equals treats two nulls as equal, so a null fieldName argument
            // matches only an entry whose own name is null.
            if (metaData.fieldName.equals(fieldName, ignoreCase = true))
                // Returning on the first hit means that, when names repeat, later entries with the
                // same name are never read.
                return metaData.fieldValue
        }
        // Reached for an empty list or when no name matches.
        return null
    }
}
