/*
 * Drives one arrow's brightness through its animation. On start it sets the arrow to full opacity
 * and the shared animationStarted flag. On end it dims the arrow again, then runs any follow-up
 * action.
 */
package com.symerex.client.connect.mobile.playback

import android.view.animation.Animation
import android.widget.ImageView

class ArrowAnimationListener(
    private val arrow: ImageView,
    private val arrows: PlaybackArrows,
    private val endAction: Runnable?
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        arrow.alpha = 1f
        arrows.animationStarted = true
    }

    override fun onAnimationRepeat(animation: Animation?) {
        // do nothing
    }

    override fun onAnimationEnd(animation: Animation?) {
        arrow.alpha = 0.1f
        endAction?.run()
    }

}
