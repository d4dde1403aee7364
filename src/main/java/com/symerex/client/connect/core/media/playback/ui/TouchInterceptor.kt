package com.symerex.client.connect.core.media.playback.ui

/**
 * Hears every touch that reaches an [InterceptableFrameLayout] before its children do.
 */
interface TouchInterceptor {
    /** A new gesture starts (finger down). */
    fun onTouchStart()

    /** Any touch event of the gesture, the first one included. */
    fun onTouch()
}
