/*
 * Works out the live channel id behind what the controller fragment is playing: a channel item
 * gives its id directly, and a program or individual recording gives its channel only in live mode
 * or while now falls within its start and end times, inclusive. Anything else, including no
 * content data or no session, gives null.
 */
package com.symerex.client.connect.tv.playback

import app.captions.MediaSessionHolder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.util.TimeUtils
import playback3.PlaybackSessionModel

object PlaybackChannelResolver {
    @JvmStatic
    fun getPlaybackChannelId(controllerFragment: PlaybackCallbacks): String? {
        // The cast throws if given any PlaybackCallbacks other than a TvControllerFragment.
        val frag = controllerFragment as TvControllerFragment
        val contentData: ContentData? = frag.userExperienceModel.contentData
        val sessionManager: PlaybackSessionModel? = MediaSessionHolder.getInstance().getCurrentSessionInfo()
        var channelId: String? = null

        when (contentData?.dataType) {
            ContentData.Type.CHANNEL -> channelId = contentData?.contentId
            ContentData.Type.PROGRAM -> {
                sessionManager?.let { sm ->
                    sm.programData?.let { program ->
                        if (frag.isLiveMode() ||
                            (TimeUtils.currentTimeMillis().let { now -> now >= program.start_time && now <= program.end_time })) {
                            channelId = program.channel_id
                        }
                    }
                }
            }
            ContentData.Type.INDIVIDUAL_RECORDING -> {
                sessionManager?.let { sm ->
                    sm.recording?.let { rec ->
                        if (frag.isLiveMode() ||
                            (TimeUtils.currentTimeMillis().let { now -> now >= rec.start_time && now <= rec.end_time })) {
                            channelId = rec.channel_id
                        }
                    }
                }
            }
            else -> {}
        }

        return channelId
    }
}
