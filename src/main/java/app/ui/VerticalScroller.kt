/*
 * Holds the touch and fling state for vertical scrolling on a host view: the last pointer
 * positions, the active pointer, a velocity tracker, touch thresholds from ViewConfiguration, and
 * the current RecyclerView-style scroll state. setScrollState reports each real state change to
 * the listener and stops any pending fling work whenever the new state is not settling.
 */
package app.ui

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.recyclerview.widget.RecyclerView
import app.tasks.CcListUpdater
import com.symerex.client.connect.core.log.EventHub

class VerticalScroller(private val context: Context, val hostView: View) {
  interface ScrollStateListener {
    fun onStateChanged(state: Int)
    fun onScrollRequested(steps: Int): Boolean
  }

  /**
   * An inner class, so its OverScroller can use the outer context. The scroller decelerates with
   * an ease-out-quint interpolator.
   */
  inner class FlingRunner {
    var currentX: Int = 0
    val scroller: OverScroller = OverScroller(context, EaseOutQuintInterpolator())
    val settleRunnable = CcListUpdater(10, this, this@VerticalScroller)
  }

  var lastTouchX = 0
  var lastTouchY = 0
  var initialX = 0
  var activePointerId = MotionEvent.INVALID_POINTER_ID
  var velocityTracker: VelocityTracker? = null
  /**
   * The renamed JVM setter keeps the property's generated setter from clashing with the
   * setScrollState function, which has the same signature.
   */
  @set:JvmName("assignScrollState")
  var scrollState = RecyclerView.SCROLL_STATE_IDLE
  var stateListener: ScrollStateListener? = null
  val flingRunner = FlingRunner()
  val touchSlop: Int
  val minFlingVelocity: Int
  val maxFlingVelocity: Int

  /**
   * Touch slop and the fling velocity limits come from ViewConfiguration, scaled for the device's
   * display density.
   */
  init {
    val configuration = ViewConfiguration.get(context)
    touchSlop = configuration.scaledTouchSlop
    minFlingVelocity = configuration.scaledMinimumFlingVelocity
    maxFlingVelocity = configuration.scaledMaximumFlingVelocity
  }

  fun setScrollState(state: Int) {
    // Repeated states are ignored, so the listener hears only real changes.
    if (state == scrollState) {
      return
    }
    scrollState = state
    stateListener?.onStateChanged(state)

    // Leaving the settling state removes the queued settle runnable and stops the scroller at
    // once, so no fling keeps moving after a drag or idle state.
    if (state != RecyclerView.SCROLL_STATE_SETTLING) {
      hostView.removeCallbacks(flingRunner.settleRunnable)
      flingRunner.scroller.abortAnimation()
    }
  }

  companion object {
    @JvmStatic
    fun logScrollEvent (logMessage: String) {
      EventHub.getInstance().debug("VScroll", logMessage)
    }
  }
}
