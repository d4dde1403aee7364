/*
 * A touch on the post-roll root cancels the fragment's countdown when it still has a controller
 * and view holder.
 */
package postroll

import com.symerex.client.connect.core.media.playback.ui.TouchInterceptor

/**
 * Touch interceptor of the post-roll screen.
 */
class PostrollViewListener(val fragment: PostrollFragment) : TouchInterceptor
{
    override fun onTouchStart() = Unit

    override fun onTouch()
    {
        fragment.controller?.run { viewHolder?.run { countdownView.cancelCountdown() } }
    }
}
