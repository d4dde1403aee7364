/*
 * Makes an image view focusable, zooms it when it gains focus and shrinks it back when focus
 * leaves, using two scale animations loaded once in the constructor. The zoomed flag ties the two
 * together so the shrink only plays after a zoom, and a view that is not visible just drops any
 * running animation.
 */
package com.symerex.client.connect.core.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import app.ui.ClearAnimationListener
import com.fortcollins.tv.platform.R

class AnimatedImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    private var zoomed = false
    private var zoomInAnimation: Animation? = null
    private var zoomOutAnimation: Animation? = null

    init {
        isFocusable = true

        if (zoomInAnimation == null) {
            zoomInAnimation = AnimationUtils.loadAnimation(context.applicationContext, R.anim.scale_up_tv_button_animation)
            // fillAfter keeps the view at its final scale after the animation ends, so the focused
            // item stays enlarged.
            zoomInAnimation?.fillAfter = true
            zoomInAnimation?.setFillEnabled(true)
        }

        if (zoomOutAnimation == null) {
            zoomOutAnimation = AnimationUtils.loadAnimation(context.applicationContext, R.anim.scale_down_tv_button_animation)
            zoomOutAnimation?.fillAfter = true
            zoomOutAnimation?.setFillEnabled(true)
            zoomOutAnimation?.setAnimationListener(ClearAnimationListener(this))
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // A view that is not visible gets no zoom and keeps no leftover transform, and zoomed is
        // left unchanged.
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
