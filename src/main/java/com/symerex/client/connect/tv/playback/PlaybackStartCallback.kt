package com.symerex.client.connect.tv.playback

import android.support.v4.media.session.MediaControllerCompat
import app.parental3.ParentalControls
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.PlaybackCallbacks
import app.mainmenu.ActivityHost

/**
 * PIN check before a retried playback of locked content: a correct PIN plays [content], a
 * dismissal stops the player.
 */
class PlaybackStartCallback(
    val host: ActivityHost,
    val content: ContentData?,
    val controller: MediaControllerCompat?,
    val callbacks: PlaybackCallbacks?
) : ParentalControls.PinCheckCallback {

    override fun onSuccess() {
        callbacks?.let { PlaybackHelper(it, host).playContent(content) }
    }

    override fun onDismiss() {
        controller?.transportControls?.stop()
    }
}
