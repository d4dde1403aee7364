package androidx.media3.ui

import android.animation.ValueAnimator
import com.symerex.client.connect.core.epg.ProgramListAdapter

/**
 * Animator update listener shared by many screens; [selector] picks which use of the captured
 * [target] an update is routed to.
 */
class RecordingIconPulseListener(val target: Any?, val selector: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (selector) {
            // The ongoing-recording icon of a guide cell pulses with the shared 0-255 value.
            2 -> (target as ProgramListAdapter.ProgramItemBinder).recordedIcon?.alpha = animation.animatedValue as Int
            else -> throw IllegalStateException("l_2 update $selector")
        }
    }
}
