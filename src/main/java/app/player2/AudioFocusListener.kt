/*
 * Sends a mute state through the held media session's controller whenever audio focus changes
 * (muted on loss, unmuted on gain) and records the loss in a shared flag that PlayerTask reads
 * during cleanup.
 */
package app.player2

import android.content.Context
import android.media.AudioManager
import app.captions.MediaSessionHolder
import app.session.CustomActionSender

class AudioFocusListener
constructor(context: Context) : AudioManager.OnAudioFocusChangeListener {

    val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    val mediaController =
            MediaSessionHolder.getInstance().mediaController

    override fun onAudioFocusChange(focusChange: Int) {
        // Android's focus-loss codes are negative and its gain codes positive.
        audioFocusLost = focusChange < 0
        if (audioFocusLost) {
            mediaController?.let { CustomActionSender.sendMuteState(it, true) }
        } else {
            mediaController?.let { CustomActionSender.sendMuteState(it, false) }
        }
    }

    companion object {
        @JvmField
        var audioFocusLost: Boolean = false
    }
}
