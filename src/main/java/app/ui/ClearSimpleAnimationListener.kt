/*
 * Clears the animation from the given AnimatedSimpleDraweeView once that animation ends, so the
 * finished animation is detached from the view; start and repeat events are left empty.
 */
package app.ui

import android.view.animation.Animation
import com.symerex.client.connect.core.ui.AnimatedSimpleDraweeView

class ClearSimpleAnimationListener (private val view: AnimatedSimpleDraweeView) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        view.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
