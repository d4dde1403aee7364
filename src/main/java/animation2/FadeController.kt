/*
 * Fades a view's alpha up to targetAlpha or down to 0 and queues callbacks to run once that fade
 * has finished. The fade takes longer the further the alpha has to move. visibilityState, animator
 * and pendingActions are shared with FadeListener, which updates them as each animator starts,
 * ends or is cancelled. A call that reverses direction cancels the running fade and drops the
 * callbacks queued for it.
 */
package animation2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

@Suppress("MemberVisibilityCanBePrivate")
class FadeController(
        val view: View,
        val durationPerAlpha: Long,
        val targetAlpha: Float
) {
    /**
     * Uses a target alpha of 1, so "visible" means fully opaque.
     */
    constructor(view: ImageView, durationPerAlpha: Long) : this(view, durationPerAlpha, 1f)

    internal var animator: Animator? = null
    internal val pendingActions = CopyOnWriteArrayList<() -> Unit>()
    /**
     * Stays OTHER_STATE when the starting alpha is neither targetAlpha nor 0, so the first
     * animateTo call starts an animation in either direction.
     */
    internal var visibilityState = OTHER_STATE

    init {
        // This is an exact float comparison, and the VISIBLE check comes first, so with a
        // targetAlpha of 0 a transparent view counts as VISIBLE.
        if (view.alpha == targetAlpha) {
            visibilityState = VISIBLE
        } else if (view.alpha == 0f) {
            visibilityState = INVISIBLE
        }
    }

    fun animateTo(action: (() -> Unit)?, makeVisible: Boolean) {
        val inDesiredState: Boolean
        val desiredAlpha: Float
        val startAnimState: Int
        val endAnimState: Int
        if (makeVisible) {
            inDesiredState = visibilityState == SHOWING || visibilityState == VISIBLE
            desiredAlpha = targetAlpha
            startAnimState = SHOWING
            endAnimState = VISIBLE
        } else {
            inDesiredState = visibilityState == DISMISSING || visibilityState == INVISIBLE
            desiredAlpha = 0f
            startAnimState = DISMISSING
            endAnimState = INVISIBLE
        }
        val actions = pendingActions
        when {
            // No new animator is needed here. A settled state runs every queued action now, while
            // a fade still running leaves them for FadeListener.onAnimationEnd.
            inDesiredState -> {
                action?.let { actions += it }
                if (visibilityState == VISIBLE || visibilityState == INVISIBLE) {
                    actions.run { forEach { it() }; clear() }
                }
            }
            else -> {
                val alpha = view.alpha
                // The duration scales with the distance left to travel: from alpha 0.25 to a
                // target of 1 with durationPerAlpha 400 gives 0.75 × 400 = 300 ms, truncated by
                // toLong.
                val duration = abs(desiredAlpha - alpha) * durationPerAlpha
                // The old FadeListener clears the queue when cancelled, so actions queued for the
                // abandoned direction never run.
                animator?.cancel()
                animator = null
                actions.clear()
                val listener = FadeListener(this, startAnimState, endAnimState)
                // The action is queued after the clear, so only it waits for this fade.
                action?.let { actions += it }
                // Animates the "alpha" property from the current value, so a fade reversed midway
                // continues from where it stopped.
                animator = ObjectAnimator.ofFloat(view, "alpha", alpha, desiredAlpha).also {
                    it.duration = duration.toLong()
                    it.addListener(listener)
                    it.start()
                }
            }
        }
    }

    companion object {
        // Fade states: positive while fading in or shown, negative while fading out or hidden.
        private const val OTHER_STATE = 0
        private const val SHOWING = 1
        private const val VISIBLE = 2
        private const val DISMISSING = -1
        private const val INVISIBLE = -2
    }
}
