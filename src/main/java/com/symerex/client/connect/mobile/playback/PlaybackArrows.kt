/*
 * Animates three arrow images inside a container for one direction. Zoom mode dims all arrows and
 * starts each arrow's fade-and-zoom 200 ms apart, and the last one clears all animations when
 * done. Otherwise the whole container blinks, unless an arrow animation has already set
 * animationStarted.
 */
package com.symerex.client.connect.mobile.playback

import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.annotation.AnimRes
import com.fortcollins.tv.platform.R

class PlaybackArrows(val view: ViewGroup, private val leftward: Boolean) {

    val arrows: Triple<ImageView, ImageView, ImageView>
    var animationStarted = false

    /** True while the arrows are dimmed for a staggered animation. */
    var dimmed = false

    init {
        arrows = Triple(
            view.requireViewById<ImageView>(R.id.first_arrow),
            view.requireViewById<ImageView>(R.id.second_arrow),
            view.requireViewById<ImageView>(R.id.third_arrow)
        )
    }

    fun animateArrows(zoom: Boolean) {
        if (zoom) {
            if (leftward) {
                startArrowAnimation(R.anim.fade_and_zoom_toward_left)
            } else {
                startArrowAnimation(R.anim.fade_and_zoom_toward_right)
            }
        } else if (!animationStarted){
            val anim = AnimationUtils.loadAnimation(view.context, R.anim.blink)
            view.startAnimation(anim)
        }
    }

    fun clearAnimations() {
        for (arrow in arrows.toList()) {
            arrow.clearAnimation()
        }
        view.clearAnimation()
    }

    private fun startArrowAnimation(@AnimRes animation: Int) {
        // Dimming first gives each arrow its resting alpha until its delayed start raises it to
        // full.
        arrows.toList().forEach { arrow -> arrow.alpha = 0.1f }
        dimmed = true

        // Delays of 0, 200 and 400 ms stagger the arrows. Only the third, which finishes last with
        // the same animation, clears all animations.
        arrows.first.postDelayed(ArrowAnimationStarter(this, arrows.first, animation, null), 0)
        arrows.second.postDelayed(ArrowAnimationStarter(this, arrows.second, animation, null), 200)
        arrows.third.postDelayed(ArrowAnimationStarter(this, arrows.third, animation, Runnable { clearAnimations() }), 400)
    }

}
