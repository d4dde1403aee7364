package pendingplayback

import app.mainmenu.ActivityHost
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.playback.PlaybackHelper

/**
 * Content whose playback waits for the TV controller to resume; the controller plays it once and
 * clears it.
 */
object PendingPlaybackStore {
    @JvmStatic
    var pending: ContentData? = null

    @JvmStatic
    fun play(callbacks: PlaybackCallbacks, host: ActivityHost, content: ContentData) {
        PlaybackHelper(callbacks, host).playContent(content)
    }
}
