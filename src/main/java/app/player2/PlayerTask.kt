/*
 * Runs one of two player jobs chosen by action. Action 0 tears down a stopped player: it unhooks
 * the HDMI listener and the audio focus listener, then tells each player listener it was released.
 * Any other action reports an HDMI disconnect error and closes the app when it is not in the
 * foreground.
 */
package app.player2

import android.media.AudioManager
import android.os.Build
import app.session.CustomActionSender
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.EventHub
import functions.AdTask

class PlayerTask(val player: BasePlayer, val action: Int) : AdTask {
    override fun run() {
        when (this.action) {
            0 -> {
                // Releases what the player holds once playback has stopped
                EventHub.getInstance().debug("j", "cleanPlayerOnStopped setting mPlaybackInstance null")
                this.player.player = null
                this.player.resetPlaybackState()
                val hdmiListener = this.player.hdmiListener
                if (hdmiListener != null) {
                    val context = hdmiListener.context
                    // Audio device callbacks exist only from API 23, so older devices skip
                    // unregistering them; "audio" is the AUDIO_SERVICE name.
                    if (Build.VERSION.SDK_INT >= 23 && hdmiListener.audioDeviceCallback != null) {
                        val audioManager = context.getSystemService("audio") as AudioManager?
                        audioManager?.unregisterAudioDeviceCallback(hdmiListener.audioDeviceCallback)
                    }
                    // The finally block releases the HDMI listener whether or not unregistering
                    // succeeded.
                    try {
                        context.unregisterReceiver(hdmiListener)
                    } catch (e: IllegalArgumentException) {
                        // the receiver was not registered
                    } finally {
                        hdmiListener.release()
                    }
                    // Nulling these fields keeps a later cleanup from unregistering the same
                    // listeners again.
                    this.player.hdmiListener = null
                }
                val audioFocusListener = this.player.audioFocusListener
                if (audioFocusListener != null) {
                    audioFocusListener.audioManager?.abandonAudioFocus(audioFocusListener)
                    // Sends an unmute to undo the mute sent on focus loss, because the listener
                    // that would unmute on regaining focus is being dropped.
                    if (AudioFocusListener.audioFocusLost) {
                        audioFocusListener.mediaController?.let { CustomActionSender.sendMuteState(it, false) }
                    }
                    this.player.audioFocusListener = null
                }
                this.player.isActive = false
                val listeners = this.player.playerListeners
                for (listener in listeners) {
                    listener.onPlayerReleased()
                }
                // Clearing only after notifying means each listener gets onPlayerReleased exactly
                // once for this release.
                listeners.clear()
            }
            else -> {
                EventHub.getInstance()
                    .warn("BasePlayer", "HDMI is disconnected, send tvout error to player {}", this.player)
                this.player.onError(2147549190L, "HDMI disconnected")
                if (!AppManager.lifecycle.isInForeground()) {
                    val appLifecycle = AppManager.lifecycle
                    AppLifecycle.closeApp(appLifecycle)
                }
            }
        }
    }
}
