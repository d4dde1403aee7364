package com.symerex.client.connect.tv.live

import android.view.View
import android.view.animation.Animation

/** Ends the filter list's exit animation: the list is hidden and the listener told it was dismissed. */
class FilterAnimationListener(private val overlay: FilterOverlayView) : Animation.AnimationListener {
  override fun onAnimationStart(animation: Animation) {
  }

  override fun onAnimationEnd(animation: Animation) {
    overlay.filterLayout.visibility = View.GONE
    overlay.listener?.onFilterDismissed()
  }

  override fun onAnimationRepeat(animation: Animation) {
  }
}
