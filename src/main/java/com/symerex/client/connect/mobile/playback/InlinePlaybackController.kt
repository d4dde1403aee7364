package com.symerex.client.connect.mobile.playback

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Playback host of a phone or tablet screen: keeps the player view and moves it between the
 * inline container and the full-screen container of the activity.
 */
open class InlinePlaybackController(
    val activity: Activity,
    val inlineContainer: ViewGroup,
    val fullScreenContainer: ViewGroup,
    val contentView: View,
    val playerView: View
) : MobilePlaybackFragment.PlaybackHost {
    var fragment: MobilePlaybackFragment? = null
    var overlayView: View? = null
    var hostScreen: Any? = null

    /** Puts the player view back into the inline container and hides the full-screen one. */
    fun restoreInlineLayout() {
        fullScreenContainer.removeView(playerView)
        fullScreenContainer.visibility = View.GONE
        if (playerView.parent == null) {
            inlineContainer.addView(playerView)
        }
        setInlineVisible(true)
    }

    fun setInlineVisible(visible: Boolean) {
        inlineContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The player view fills the full-screen container. */
    fun applyFullScreenLayout() {
        playerView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun animateToInline() {
        setInlineVisible(true)
        if (overlayView != null) {
            createInlineAnimator().start()
        }
    }

    /** Fades the overlay back in over 250 ms, the reverse of the fade when entering full screen. */
    fun createInlineAnimator(): Animator {
        val overlay = overlayView ?: inlineContainer
        overlay.visibility = View.VISIBLE
        return ObjectAnimator.ofFloat(overlay, "alpha", 0.0f, 1.0f).setDuration(250L)
    }
}
