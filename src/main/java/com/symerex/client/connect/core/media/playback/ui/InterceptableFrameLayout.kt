/*
 * Touch events passing through onInterceptTouchEvent are reported to the interceptor given to
 * setTouchInterceptor, with null turning reporting off; FrameLayout's own answer is then returned
 * unchanged.
 */
package com.symerex.client.connect.core.media.playback.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Frame layout that reports every touch to its [TouchInterceptor] and then lets it through.
 */
class InterceptableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var touchInterceptor: TouchInterceptor? = null

    fun setTouchInterceptor(interceptor: TouchInterceptor?) {
        touchInterceptor = interceptor
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        touchInterceptor?.let {
            // The down event opens a gesture, so it gets onTouchStart and then onTouch like every
            // other event.
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) it.onTouchStart()
            it.onTouch()
        }
        return super.onInterceptTouchEvent(ev)
    }
}
