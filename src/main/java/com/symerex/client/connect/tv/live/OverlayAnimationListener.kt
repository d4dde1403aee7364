/*
 * Finishes the transition overlay's animated exit. When the animation ends it hides the layout
 * through dismiss(false) and, if a listener is set, tells the guide fragment of the owning
 * LiveTvFragment that the overlay was dismissed; start and repeat events are ignored.
 */
package com.symerex.client.connect.tv.live

import android.view.animation.Animation
import app.dispatch.ActionDispatcher

class OverlayAnimationListener(private val layout: TransitionOverlayLayout) : Animation.AnimationListener {
  override fun onAnimationStart(animation: Animation) {
    // No action needed.
  }

  override fun onAnimationEnd(animation: Animation) {
    layout.dismiss(false)
    val listener = layout.listener
    if (listener != null) {
      val liveTvFragment = (listener as ActionDispatcher<*>)
          .owner as LiveTvFragment
      liveTvFragment.guideFragment.onOverlayDismissed()
    }
  }

  override fun onAnimationRepeat(animation: Animation) {
    // No action needed.
  }
}
