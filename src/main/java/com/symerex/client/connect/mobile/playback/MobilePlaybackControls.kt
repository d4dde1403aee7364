/*
 * Adds fast-forward and rewind button visibility to the shared playback controls contract.
 */
package com.symerex.client.connect.mobile.playback

import com.symerex.client.connect.core.media.playback.ui.PlaybackControlsView

interface MobilePlaybackControls : PlaybackControlsView {

    fun setFastForwardBtnVisibility(visible: Boolean)

    fun setRewindBtnVisibility(visible: Boolean)

}
