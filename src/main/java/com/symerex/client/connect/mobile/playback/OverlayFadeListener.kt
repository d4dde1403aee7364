package com.symerex.client.connect.mobile.playback

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Hides the controller's overlay once its fade-out has finished.
 */
class OverlayFadeListener(private val controller: InlinePlaybackController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        controller.overlayView?.visibility = View.GONE
    }
}
