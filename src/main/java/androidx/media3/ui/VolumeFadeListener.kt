package androidx.media3.ui

import android.animation.ValueAnimator
import app.player2.BasePlayer

/**
 * Animator update listener; [selector] picks which use of the captured [target] a frame goes to.
 */
class VolumeFadeListener(val target: Any?, val selector: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (selector) {
            // Each frame sets the player's engine volume to the animated value.
            3 -> (target as BasePlayer?)?.player?.volume = animation.animatedValue as Float
            else -> throw IllegalStateException("p_2 update $selector")
        }
    }
}
