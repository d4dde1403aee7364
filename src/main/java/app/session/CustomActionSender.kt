/*
 * Sends boolean playback settings to a media session as custom actions, and fades the session
 * player's volume. Each static sender puts one flag in a Bundle under its own key and passes it,
 * with a matching action name, through the controller's transport controls. fadeVolume runs a
 * two-second ValueAnimator whose updates go to a VolumeFadeListener built on the session's player.
 */
package app.session

import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat

class CustomActionSender(@JvmField val mediaSession: MediaSession) {

    companion object {
        @JvmField
        var instance: PlaybackStateListener? = null

        @JvmStatic
        fun sendMuteState(compat: MediaControllerCompat, state: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean("muteState", state)
            compat.getTransportControls().sendCustomAction("muteCustomAction", bundle)
        }

        @JvmStatic
        fun sendAutoResumeState(compat: MediaControllerCompat, state: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean("autoResumeState", state)
            compat.getTransportControls().sendCustomAction("autoResumeCustomAction", bundle)
        }

        @JvmStatic
        fun sendClosedCaptionsState(compat: MediaControllerCompat?, state: Boolean) {
            // With no controller, the captions state is dropped without error.
            if (compat != null) {
                val bundle = Bundle()
                bundle.putBoolean("ccState", state)
                compat.getTransportControls().sendCustomAction("ccCustomAction", bundle)
            }
        }
    }

    fun fadeVolume(from: Float, to: Float) {
        val player = mediaSession.player
        if (player != null) {
            val engine = player.player
            // A missing engine counts as volume 0, so a fade to 0 with no engine does nothing.
            if ((if (engine != null) engine.volume else 0.0f) == to) {
                return
            }
            // pendingPlayback becomes true only when the target volume is exactly zero.
            mediaSession.pendingPlayback = to.compareTo(0.0f) == 0
            val currentPlayer = mediaSession.player
            val animator = ValueAnimator.ofFloat(from, to)
            animator.setDuration(2000)
            animator.addUpdateListener(androidx.media3.ui.VolumeFadeListener(currentPlayer, 3))
            animator.start()
        }
    }
}
