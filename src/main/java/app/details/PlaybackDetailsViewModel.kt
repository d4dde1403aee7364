/*
 * Holds the playback state of a details screen: the content to play, whether playback should
 * start, and whether the screen closes when playback ends. handleIntent derives these flags from
 * the Intent's extras and data URI. A URI whose first path segment is "play" turns playback on
 * unless the launch came from recents.
 */
package app.details

import android.content.Intent
import com.symerex.client.connect.core.CoreBaseActivity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.StringUtils

class PlaybackDetailsViewModel {
    @JvmField
    var contentToPlay: ContentData? = null
    @JvmField
    var shouldStartPlayback = false
    @JvmField
    var closeOnPlaybackEnded = false
    @JvmField
    var intentConsumed = false

    fun setContent(content: ContentData?) {
        // Content whose refType is "shared_ref", in any letter case, is dropped, so contentToPlay
        // becomes null for it as well as for null input.
        contentToPlay = if (content != null && !"shared_ref".equals(content.refType, ignoreCase = true)) {
            content
        } else {
            null
        }
    }

    fun handleIntent(intent: Intent?) {
        shouldStartPlayback = if (intentConsumed) {
            false
        } else {
            intent?.getBooleanExtra("should_start_playback", false) ?: false
        }
        // Sticky: once any intent asks to close on playback end, the flag stays true for all later
        // intents.
        closeOnPlaybackEnded = closeOnPlaybackEnded ||
                intent?.getBooleanExtra("close_details_on_playback_ended", false) ?: false

        val lastSeekPos = intent?.getIntExtra("media_last_seek_position", 0)

        if (null != intent) {
            intentConsumed = false
        }

        val intentUri = intent?.data
        if (intent != null && intentUri != null) {
            val pathSegments = StringUtils.emptyIfNull(intentUri.pathSegments)
            // Only URIs with at least two path segments are inspected, e.g. /play/x qualifies but
            // /play alone does not.
            if (!StringUtils.isEmpty(pathSegments) && pathSegments.size >= 2) {
                if (Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and intent.flags != 0) {
                    // We were launched from the recents already so don't try to figure out what we
                    // should be doing.
                    EventHub.getInstance().debug(CoreBaseActivity.TAG, "Launched from recents so not looking for playback options ")
                } else if ("play" == pathSegments[0]) {
                    // A play URI turns playback on even if the intent was already consumed or its
                    // extra said false.
                    shouldStartPlayback = true
                    val seekPosition = intentUri.getQueryParameter("seekPosition")
                    if (seekPosition != null) {
                        try {
                            val seekPositionInt = seekPosition.toLong()
                        } catch (nfe: NumberFormatException) {
                            EventHub.getInstance().error(CoreBaseActivity.TAG, nfe.message)
                        }
                    }
                }
            }
        }
    }

    override fun toString(): String {
        return "PlaybackDetailsViewModel: " +
                "shouldStartPlaybackImmediately?:" + shouldStartPlayback + ", " +
                "contentToPlay?:" + contentToPlay
    }
}
