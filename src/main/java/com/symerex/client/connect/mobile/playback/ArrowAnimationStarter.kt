/*
 * A posted runnable for one arrow. When the delayed post fires, it loads a fresh animation from
 * the arrows container's context, attaches a listener that carries the end action, and starts the
 * animation.
 */
package com.symerex.client.connect.mobile.playback

import android.view.animation.AnimationUtils
import android.widget.ImageView

class ArrowAnimationStarter(
    private val arrows: PlaybackArrows,
    private val arrow: ImageView,
    private val animRes: Int,
    private val endAction: Runnable?
) : Runnable {

    override fun run() {
        val anim = AnimationUtils.loadAnimation(arrows.view.context, animRes)
        anim.setAnimationListener(ArrowAnimationListener(arrow, arrows, endAction))
        arrow.startAnimation(anim)
    }

}
