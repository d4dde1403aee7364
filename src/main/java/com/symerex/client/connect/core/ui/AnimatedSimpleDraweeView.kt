/*
 * Gives a Fresco drawee view a focus zoom: it scales up when it gains focus and back down when it
 * loses focus, and a flag makes sure the shrink only follows an earlier zoom.
 */
package com.symerex.client.connect.core.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.ui.ClearSimpleAnimationListener
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R

class AnimatedSimpleDraweeView(context: Context, attrs: AttributeSet?) : SimpleDraweeView(context, attrs) {

    private var zoomed = false
    /**
     * Both animations are non-null vals assigned once in init, so onFocusChanged can start them
     * without null checks.
     */
    private val zoomInAnimation: Animation
    private val zoomOutAnimation: Animation

    init {
        isFocusable = true

        zoomInAnimation = AnimationUtils.loadAnimation(context.applicationContext, R.anim.scale_up_tv_button_animation)
        zoomInAnimation.fillAfter = true
        zoomInAnimation.setFillEnabled(true)

        zoomOutAnimation = AnimationUtils.loadAnimation(context.applicationContext, R.anim.scale_down_tv_button_animation)
        zoomOutAnimation.fillAfter = true
        zoomOutAnimation.setFillEnabled(true)
        zoomOutAnimation.setAnimationListener(ClearSimpleAnimationListener(this))
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // While the view is not visible, any running animation is cleared and the zoom state is
        // kept, so a later focus loss while visible still shrinks it.
        if (visibility != View.VISIBLE) {
            clearAnimation()
            return
        }
        if (gainFocus) {
            zoomed = true
            startAnimation(zoomInAnimation)
        }
        else if (zoomed) {
            zoomed = false
            startAnimation(zoomOutAnimation)
        }
    }
}
