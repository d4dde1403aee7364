/*
 * Turns a playback session model into the matching PlaybackItem for live, VOD or recording
 * playback. createPlayerParams switches on the session's media type and pulls that type's content
 * from primaryContent. It then fills a type-specific builder with a SKU or offer id as title, the
 * profile zone id as category and the resume position. Every builder also receives a VeltaLix
 * player policy from loadVeltaLix, which is rebuilt from the client config's media_policy object
 * on each call.
 */
package com.symerex.client.connect.core.media.params

import android.content.Context
import android.os.Build
import android.util.Log
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.vending.VendingManager
import app.veltalix.VeltaLix
import org.json.JSONException
import playback.LiveItem
import playback.PlaybackItem
import playback.RecordingItem
import playback.VodItem
import playback3.PlaybackSessionModel
import rx.Observable

object MediaPlayerParamsFactory {

    // Keeps only the SKU ids that belong to a live service
    private val filterLiveSkuIds: (String?) -> Boolean = { it!!.contains("LIVESERVICE") }

    /**
     * Only the live branch uses overrideDai and alternateMediaId, and only the recording branch
     * uses isStartOver; position becomes resumePosition in all three.
     */
    fun createPlayerParams(context: Context, playbackSessionModel: PlaybackSessionModel, options: PlaybackConfiguration, position: Long,
                           isStartOver: Boolean, overrideDai: Boolean, alternateMediaId: String): PlaybackItem {

        return when (playbackSessionModel.mediaType) {
            MEDIA_TYPE.LIVE -> {
                // Category is the profile's zone id, read again on each call in all three
                // branches.
                val category = AppManager.component.profileManager.zoneId
                val channelData =
                        if (playbackSessionModel.mediaType == MEDIA_TYPE.LIVE) {
                            playbackSessionModel.primaryContent?.channelData?.channelData
                        } else
                            null
                // Live playback requires channel data on the session's primary content; a null
                // here throws before any builder is made.
                val epgChannel = EpgChannel(channelData!!)

                val mediaData = MediaAlertHelper.findPlayableMedia(epgChannel, overrideDai)
                val mediaClass = mediaData.media_class
                val mediaAspectRatio = mediaData.media_aspect_ratio
                // An empty alternateMediaId falls back to the playable media's id; any other
                // value, such as "abc", is used as is.
                val contentId = if (alternateMediaId.isEmpty()) mediaData.media_id else alternateMediaId

                LiveItem(LiveItem.LiveBuilder(context.applicationContext, epgChannel, playbackSessionModel.programData, contentId,
                        loadVeltaLix(), options, overrideDai, mediaClass, mediaAspectRatio).apply {
                        // toList gathers the matching ids into one list, so singleOrDefault
                        // returns that list, empty when no id matches, and never the null default.
                        title = VendingManager.getInstance().selectOfferId(Observable.from(epgChannel.skuIds)
                                .filter(filterLiveSkuIds)
                                .toList()
                                .toBlocking()
                                .singleOrDefault(null))
                        this.category = category
                        resumePosition = position
                })
            }
            MEDIA_TYPE.VOD -> {
                val vodData = playbackSessionModel.primaryContent.vodData
                val category = AppManager.component.profileManager.zoneId
                // VOD takes its title from the offer chosen among the content's own sku_ids and
                // its duration from vodData, widened to Long.
                VodItem(VodItem.VodBuilder(context, vodData, loadVeltaLix(), options).apply {
                        title = VendingManager.getInstance().selectOfferId(vodData.sku_ids)
                        this.category = category
                        resumePosition = position
                        duration = vodData.duration.toLong()
                })
            }
            MEDIA_TYPE.RECORDING -> {
                val recording = playbackSessionModel.primaryContent.recording
                // Unlike live, the channel is looked up in the EPG repository by the recording's
                // channel id.
                val epgChannel = AppManager.getMainController().getEpgRepository().getChannelById(
                        recording.channel_id)
                val category = AppManager.component.profileManager.zoneId

                // Start-over resolves a catch-up SKU from the program data; normal playback takes
                // the recording's first SKU id, so that list needs at least one entry.
                val skuId = if (isStartOver)
                    RecordingUtils.resolveCatchupSku(playbackSessionModel.programData)
                else
                    recording.sku_id[0]

                RecordingItem(RecordingItem.RecordingBuilder(context, epgChannel, playbackSessionModel.primaryContent.recording, options,
                        loadVeltaLix()).apply {
                        resumePosition = position
                        startOver = isStartOver
                        title = skuId
                        this.category = category
                })
            }
        }
    }

    /**
     * Policy fields not present in the config JSON keep VeltaLix's defaults.
     */
    private fun loadVeltaLix(): VeltaLix {
        val veltaLixJson = ServiceAccessor.getClientConfig().getJsonObject("media_policy")
        // Each call reads the config and builds a separate VeltaLix, so no policy object is shared
        // between PlaybackItems.
        val veltaLix = VeltaLix()
        // The try wraps the whole loop: one JSONException stops processing of the remaining keys,
        // but settings already applied stay on the returned object.
        try {
            val names = veltaLixJson.keys()
            while (names.hasNext()) {
                val key = names.next()
                // when(true) takes the first branch whose key test is true; keys match
                // case-insensitively, and unknown keys fall to the empty else.
                when (true) {
                    key.equals("BandwidthAdaptation", ignoreCase = true) ->
                        veltaLix.autoBitrateEnabled = veltaLixJson
                                .getBoolean("BandwidthAdaptation")
                    key.equals("NetTimeout", ignoreCase = true) ->
                        veltaLixJson.getInt("NetTimeout")
                    key.equals("MediaBufferTimeout", ignoreCase = true) ->
                        veltaLixJson.getInt("MediaBufferTimeout")
                    key.equals("MediaBufferLimits", ignoreCase = true) ->
                        veltaLix.setMediaBufferLimits(veltaLixJson.getString("MediaBufferLimits"))
                    key.equals("Constraints", ignoreCase = true) ->
                        veltaLix.setVeltaLixConstraints(veltaLixJson.getString("Constraints"))
                    key.equals("AdjustVideoTimestampMs", ignoreCase = true) ->
                        VeltaLix.applyDeviceAdjustment(veltaLixJson.getString("AdjustVideoTimestampMs"))
                    key.equals("BandwidthAdaptionConfig", ignoreCase = true) ->
                        veltaLix.setBandwidthAdaptionConfig(veltaLixJson.getString("BandwidthAdaptionConfig"))
                    key.equals("UseBaselineOnly", ignoreCase = true) -> {
                        // Only the text "true", in any letter case, counts as true; any other
                        // string gives false.
                        val useBaselineOnly = veltaLixJson.getString("UseBaselineOnly")
                                .equals("true", ignoreCase = true)
                        veltaLix.debugEnabled = useBaselineOnly
                    }
                    key.equals("FrameDropThreshHold", ignoreCase = true) ->
                        veltaLix.setFrameDropConfig(veltaLixJson.getString("FrameDropThreshHold"))
                    key.equals("VideoMimeTypePreferences", ignoreCase = true) ->
                        veltaLix.setVideoMimeTypePreferences(
                                veltaLixJson.getJSONArray("VideoMimeTypePreferences"))
                    else -> {}
                }
            }
        } catch (e: JSONException) {
            // The error is only logged, and the partly configured policy is still returned.
            Log.w("b",
                    "applySettings failed: " + e.message)
        }

        // Checked after the JSON loop, and only when both model and manufacturer match these exact
        // strings; other devices keep the instance's own setting.
        if (Build.MODEL == "AFTB" && Build.MANUFACTURER == "Amazon") {
            veltaLix.lowLatencyEnabled = true
        }
        return veltaLix
    }
}
