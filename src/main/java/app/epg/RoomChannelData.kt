/*
 * Stores an EPG channel as a Room entity and converts it to and from the REST ChannelData model.
 * The same fields carry Moshi JSON names, so a row can also be read from or written to JSON
 * directly. toChannelData builds the REST object from a stored row. The extension function below
 * does the reverse, one field at a time. A field added to the entity must be added to both
 * functions, or it will be lost in one direction.
 */
package app.epg

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.ExtendedMetaData
import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OfferInfo
import com.squareup.moshi.Json

/**
 * Every constructor parameter has a default, which gives a no-argument constructor;
 * toRoomChannelData relies on it to start from an empty row before filling the fields in. The
 * row's primary key is id.
 */
@Entity
data class RoomChannelData (
    @PrimaryKey @field:Json(name = "id") var id: String = "",
    @field:Json(name = "type") var type: String = "",
    @field:Json(name = "region") var region: String= "",
    @field:Json(name = "name") var name: String= "",
    @field:Json(name = "thumbnail_id") var thumbnailId: String = "",
    @field:Json(name = "image") var images: List<ImageData> = listOf(),
    @field:Json(name = "media") var media:List<MediaData> = listOf(),
    @field:Json(name = "media_class") var mediaClass: String = "",
    @field:Json(name = "media_id") var mediaId: String = "",
    @field:Json(name = "dai_artifact_type") var daiArtifactType: String = "",
    @field:Json(name = "media_aspect_ratio") var mediaAspectRatio: String = "",
    @field:Json(name = "sku_ids") var skuIds: List<String> = listOf(),
    @field:Json(name = "offers") var offers:List<OfferInfo> = listOf(),
    @field:Json(name = "thumbnail_formats") var thumbnailFormats: List<String> = listOf(),
    @field:Json(name = "event_media_id") var eventMediaId:String = "",
    @field:Json(name = "is_catchup_enabled") var isCatchupEnabled: Boolean = false,
    @field:Json(name = "catchup_duration") var catchUpDuration:Long = 0,
    @field:Json(name = "category") var category:List<String> = listOf(),
    @field:Json(name = "has_program_data") var hasProgramData:Boolean = false,
    @field:Json(name = "tuner_position") var tunerPosition:Int = 0,
    @field:Json(name = "description") var description:String = "",
    @field:Json(name = "network") var network: String = "",
    @field:Json(name = "is_location_chk_reqd") var isLocationChkReqd: Boolean = false,
    @field:Json(name = "drm_rights") var drmRights:List<String> = listOf(),
    @field:Json(name = "x_attribute") var extendedMetadataAttribute:List<ExtendedMetaData> = listOf(),
    @field:Json(name = "channelnumber") var channelNumber:Long = -1,
    @field:Json(name = "is_recording_enabled") var isRecordingEnabled:Boolean = false,
    @field:Json(name = "is_timeshift_enabled") var isTimeShiftEnabled:Boolean = false,
    @field:Json(name = "timeshift_duration") var timeShiftDuration:Long=0,
    @field:Json(name = "is_out_of_home_playback_enabled") var isOutOfHomePlaybackEnabled:Boolean = false,
    @field:Json(name = "Audio") var audioLang:String = "",
    @field:Json(name = "playback_restrictions") var playbackRestrictions:List<String> = listOf(),
    @field:Json(name = "regionalizations") var regions:List<String> = listOf()
){
    // Starts from an empty ChannelData and sets each property inside apply. The
    // this@RoomChannelData label is required because in the apply block a bare name such as id
    // refers to ChannelData's property, so writing id = id would assign the field to itself and
    // leave the default.
    fun toChannelData(): ChannelData {
        return ChannelData().apply {
            id = this@RoomChannelData.id
            type = this@RoomChannelData.type
            region = this@RoomChannelData.region
            name = this@RoomChannelData.name
            thumbnail_id = this@RoomChannelData.thumbnailId
            media_class = this@RoomChannelData.mediaClass
            media_id = this@RoomChannelData.mediaId
            media_aspect_ratio = this@RoomChannelData.mediaAspectRatio
            dai_artifact_type = this@RoomChannelData.daiArtifactType
            sku_ids = this@RoomChannelData.skuIds
            offers = this@RoomChannelData.offers
            thumbnail_formats = this@RoomChannelData.thumbnailFormats
            event_media_id = this@RoomChannelData.eventMediaId
            is_catchup_enabled = this@RoomChannelData.isCatchupEnabled
            catchup_duration = this@RoomChannelData.catchUpDuration
            category = this@RoomChannelData.category
            has_program_data = this@RoomChannelData.hasProgramData
            tuner_position = this@RoomChannelData.tunerPosition
            description = this@RoomChannelData.description
            network = this@RoomChannelData.network
            is_location_chk_reqd = this@RoomChannelData.isLocationChkReqd
            drm_rights = this@RoomChannelData.drmRights
            // Here the entity's camelCase name feeds the snake_case REST property; the -1 default
            // carries over when no number was stored.
            channel_number = this@RoomChannelData.channelNumber
            images = this@RoomChannelData.images
            media = this@RoomChannelData.media
            extended_metadata_attribute =  this@RoomChannelData.extendedMetadataAttribute
            is_recording_enabled = this@RoomChannelData.isRecordingEnabled
            is_timeshift_enabled =this@RoomChannelData.isTimeShiftEnabled
            timeshift_duration = this@RoomChannelData.timeShiftDuration
            is_out_of_home_playback_enabled = this@RoomChannelData.isOutOfHomePlaybackEnabled
            audio_lang = this@RoomChannelData.audioLang
            playback_restrictions =this@RoomChannelData.playbackRestrictions
            regions = this@RoomChannelData.regions
        }
    }
}

// The reverse of toChannelData, used to store channels fetched from the feed. Fields ChannelData
// has but this entity lacks (lineup, provider_id) are not stored.
fun ChannelData.toRoomChannelData(): RoomChannelData {
    // Inside the apply block below, this becomes the new RoomChannelData, so this alias keeps the
    // source ChannelData in reach without a labelled this.
    val channel = this
    return RoomChannelData().apply {
        id = channel.id
        type = channel.type
        region = channel.region
        name = channel.name
        thumbnailId = channel.thumbnail_id
        mediaClass = channel.media_class
        mediaId = channel.media_id
        mediaAspectRatio = channel.media_aspect_ratio
        daiArtifactType = channel.dai_artifact_type
        skuIds = channel.sku_ids
        offers = channel.offers
        thumbnailFormats = channel.thumbnail_formats
        eventMediaId = channel.event_media_id
        isCatchupEnabled = channel.is_catchup_enabled
        catchUpDuration = channel.catchup_duration
        category = channel.category
        hasProgramData = channel.has_program_data
        tunerPosition = channel.tuner_position
        description = channel.description
        network = channel.network
        isLocationChkReqd = channel.is_location_chk_reqd
        drmRights = channel.drm_rights
        channelNumber = channel.channel_number
        images = channel.images
        media = channel.media
        extendedMetadataAttribute = channel.extended_metadata_attribute
        isRecordingEnabled = channel.is_recording_enabled
        isTimeShiftEnabled = channel.is_timeshift_enabled
        timeShiftDuration = channel.timeshift_duration
        isOutOfHomePlaybackEnabled = channel.is_out_of_home_playback_enabled
        audioLang = channel.audio_lang
        playbackRestrictions = channel.playback_restrictions
        // Each entity field has one assignment here, mirroring the list in toChannelData.
        regions = channel.regions
    }
}
