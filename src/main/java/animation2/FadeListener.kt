/*
 * Writes a FadeController's fade state from animator callbacks. Start marks the state as fading
 * and end marks it as settled. End also releases the animator and runs, then clears, the queued
 * actions, while cancel only drops them.
 */
package animation2

import android.animation.Animator

internal class FadeListener(
        val target: FadeController,
        val startState: Int,
        val endState: Int
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {
        target.pendingActions.clear()
    }

    override fun onAnimationEnd(animation: Animator) {
        target.visibilityState = endState
        target.animator = null
        target.pendingActions.run { forEach { it() }; clear() }
    }

    override fun onAnimationStart(animation: Animator) {
        target.visibilityState = startState
    }
}
