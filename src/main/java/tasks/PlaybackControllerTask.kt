package tasks

import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment

/**
 * Work posted to the background player's main handler; [kind] picks the action. Kind 15: before
 * the profiles screen opens away from home, the player is stopped and released, since the next
 * profile's out-of-home rights are not known yet.
 */
class PlaybackControllerTask(val controller: BackgroundPlaybackFragment, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            15 -> controller.releaseMediaController()
            else -> throw UnsupportedOperationException("PlaybackControllerTask kind $kind")
        }
    }
}
