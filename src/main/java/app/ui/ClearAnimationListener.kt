/*
 * Clears the animation from the given AnimatedImageView once that animation ends, so the finished
 * animation is detached from the view; start and repeat events do nothing.
 */
package app.ui

import android.view.animation.Animation
import com.symerex.client.connect.core.ui.AnimatedImageView

class ClearAnimationListener (private val view: AnimatedImageView) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        view.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
