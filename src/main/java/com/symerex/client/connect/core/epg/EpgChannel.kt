package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.ExtendedMetaData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.util.StringUtils
import java.util.Objects

class EpgChannel(
    val channelData: ChannelData
) {
    val type: String? = channelData.type
    val channelId: String? = channelData.id
    val region: String? = channelData.region
    /**
     * A missing name becomes an empty string, so name is never null.
     */
    val name: String = channelData.name ?: ""
    val thumbnailId: String? = channelData.thumbnail_id
    val mediaClass: String? = channelData.media_class
    val mediaId: String? = channelData.media_id
    val daiArtifactType: String? = channelData.dai_artifact_type
    val mediaAspectRatio: String? = channelData.media_aspect_ratio
    val skuIds: List<String>? = channelData.sku_ids
    val thumbnailFormats: List<String>? = channelData.thumbnail_formats
    val category: List<String>? = channelData.category
    val network: String? = channelData.network
    val drmRights: List<String>? = channelData.drm_rights
    val extendedMetadata: List<ExtendedMetaData>? = channelData.extended_metadata_attribute
    /**
     * A missing channel number or timeshift duration is stored as -1.
     */
    @JvmField
    val channelNumber: Long = channelData.channel_number ?: -1L
    val timeshiftEnabled: Boolean = channelData.is_timeshift_enabled == true
    val timeshiftDuration: Long = channelData.timeshift_duration ?: -1L
    val outOfHomePlaybackEnabled: Boolean = channelData.is_out_of_home_playback_enabled == true
    val regions: List<String>? = channelData.regions
    var daiMedia: MediaData? = null
    var nctcMedia: MediaData? = null
    val media: List<MediaData>? = channelData.media
    val lineup: List<String>? = channelData.lineup
    val providerId: String? = channelData.provider_id

    init {
        // These results are discarded, so the lines only evaluate the fields; a non-numeric
        // tuner_position may still throw while parsing.
        channelData.catchup_duration?.toLong()
        channelData.has_program_data == true
        channelData.tuner_position?.toInt()

        // Preliminary setup for DAI
        val daiEnabled: Boolean = ContentDataUtils.getMetaDataValue("em_is_dai_enabled_bsi", extendedMetadata).toBoolean()
        val nctcType = ContentDataUtils.getMetaDataValue("em_nctcbbtv_artifact_type_ssi", extendedMetadata)

        // Find DAI and NCTC media
        if (StringUtils.isNotEmpty(media)) {
            // When several media entries match, the last matching entry wins for both daiMedia and
            // nctcMedia.
            media?.forEach { mediaData ->
                if (daiEnabled
                        && !mediaData.media_class.isEmpty()
                        && !mediaData.media_id.isEmpty()
                        && !mediaData.media_aspect_ratio.isEmpty()
                        && StringUtils.hasText(daiArtifactType)
                        && mediaData.artifact_type.equals(daiArtifactType)) {
                    daiMedia = mediaData
                }
                else if (mediaData.artifact_type.equals(nctcType)
                        && !mediaData.media_class.isEmpty()
                        && !mediaData.media_id.isEmpty()
                        && !mediaData.media_aspect_ratio.isEmpty()) {
                    nctcMedia = mediaData
                }
            }
        }
    }

    fun requiresRsnRegion() : Boolean {
        return ContentDataUtils.getMetaDataValue("em_requires_rsn_region_bsi", channelData.extended_metadata_attribute).toBoolean()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that =
            other as EpgChannel
        // channelId must be non-null on this channel, or equals throws NullPointerException;
        // region is compared null-safely.
        return channelId!! == that.channelId && region.equals(that.region)
    }

    override fun hashCode(): Int {
        // Equality and hashing use only channelId and region, so two channels with different names
        // but the same id and region count as equal.
        return Objects.hash(channelId, region)
    }

    override fun toString(): String {
        return String.format("Channel = [Name: %s, Channel Number: %s, Region ID: %s, isRSN: %s]", name, channelNumber, region, requiresRsnRegion())
    }
}
