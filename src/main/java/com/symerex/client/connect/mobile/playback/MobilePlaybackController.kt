/*
 * Extends the shared media playback controller with mobile fast-forward and rewind buttons, plus a
 * resume routine that reattaches to the media session.
 */
package com.symerex.client.connect.mobile.playback

import android.support.v4.media.session.MediaControllerCompat
import androidx.fragment.app.FragmentActivity
import app.captions.CaptionState
import app.session.CustomActionSender
import com.symerex.client.connect.core.media.playback.ui.MediaPlaybackController

class MobilePlaybackController(
    context: FragmentActivity,
    mobilePlaybackControllersView: MobilePlaybackControlsView,
    mediaController: MediaControllerCompat

): MediaPlaybackController(context, mobilePlaybackControllersView, mediaController) {

    private val controls: MobilePlaybackControls = mobilePlaybackControllersView

    override fun updateControls() {
        super.updateControls()
        // The buttons are updated only while controls show. The cast holds because the constructor
        // takes a MobilePlaybackControlsView.
        if (!(controls as MobilePlaybackControlsView).isControlsHidden) {
            controls.setFastForwardBtnVisibility(canFastForward)
            controls.setRewindBtnVisibility(canSeek)
        }
    }

    fun resetPlayback() {
        // Zero means there is nothing to restore. Resetting to zero stops a later call from
        // seeking back again.
        if (lastSeekPosition != 0) {
            controls.setSeekBarPosition(lastSeekPosition)
            lastSeekPosition = 0
        }

        isAttached = true
        refreshState()
        // Callbacks arrive on the main handler, and after that the current caption setting is sent
        // to the session.
        mediaController.registerCallback(playbackCallback, MediaPlaybackController.mainHandler)

        val enabled = CaptionState.enabled
        CustomActionSender.sendClosedCaptionsState(mediaController, enabled)
    }

}
