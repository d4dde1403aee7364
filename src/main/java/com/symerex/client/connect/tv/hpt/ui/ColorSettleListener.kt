package com.symerex.client.connect.tv.hpt.ui

import android.animation.Animator

/**
 * Handles completion of a color transition animation.
 *
 * This listener finalizes the color transition by updating the current color state of the holder.
 *
 * @constructor Creates a listener responsible for the end of 'fade out'/'in' animation.
 * @param holder Reference to the color fader holding transition state
 * @param color The target color that was set in the animation
 */
class ColorSettleListener(private val holder: ColorFader, private val color: Int) :
    Animator.AnimatorListener {
  override fun onAnimationStart(animation: Animator) {
    /* No-op */
  }

  /**
   * Handles the end of the color transition animation.
   *
   * When animation completes, this method updates the current color to match the target.
   *
   * @param animation The animation that just finished
   */
  override fun onAnimationEnd(animation: Animator) {
    // The current colour is committed only on a normal end, not on cancel, so a cancelled fade
    // leaves the previous colour in place.
    holder.currentColor = color
  }

  /**
   * Cancel leaves currentColor unchanged on purpose; onAnimationEnd may still follow and commit
   * the colour.
   */
  override fun onAnimationCancel(animation: Animator) {
    /* No-op */
  }

  override fun onAnimationRepeat(animation: Animator) {
    /* No-op */
  }
}
