/*
 * Passes a ValueAnimator's progress on as a fraction to a FractionListener when kind is 0; for any
 * other kind it sets a view's height in pixels.
 */
package app.ui.animation

import android.animation.ValueAnimator
import android.view.View
import app.progress.FractionListener

class AnimationUpdateListener(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> (target as FractionListener).onFraction(animator.animatedFraction)
            else -> {
                val view = target as View
                val animatedValue = animator.animatedValue
                // The animated value must be an Int, as from ValueAnimator.ofInt. Reassigning
                // layoutParams makes the view request a new layout.
                val intValue = animatedValue as Int
                val layoutParams = view.layoutParams
                layoutParams.height = intValue
                view.layoutParams = layoutParams
            }
        }
    }
}
