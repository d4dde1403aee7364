package com.symerex.client.connect.tv.hpt.ui

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.ui.animation.AnimationUpdateListener
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.core.util.ClientUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import app.captions.MediaSessionHolder

/**
 * Manages expansion/collapse functionality for the playback container. Handles dynamic resizing
 * animation and audio changes during transitions.
 */
class ExpansionController {

  /** Context used to compute the collapsed height. */
  var context: Context? = null

  /**
   * Calculates the appropriate collapsed height for the playback container.
   *
   * The height calculation considers:
   * - Display height plus the additional HPT height
   * - Branding top margin
   * - "Recently Watched" card height
   * - Window top align offset
   */
  companion object HeightCalculator {
    /**
     * Computes the target height for collapsed playback container.
     *
     * @param context Used to access resources
     * @return Calculated height in pixels
     */
    fun computeCollapsedHeight(context: Context): Int {
      val res = context.resources

      // Get total screen height
      val screenHeight = res.displayMetrics.heightPixels

      // Add additional HPT height
      val parentHeight =
          screenHeight + res.getDimensionPixelOffset(R.dimen.tv_hpt_additional_height)

      // Calculate header pane height
      val myGroupTopMargin =
          res.getDimensionPixelOffset(R.dimen.tv_main_branding_margin_top) +
              res.getDimensionPixelOffset(R.dimen.tv_recently_watched_card_height)

      // Collapsed height is the enlarged parent minus the header pane and top align offset, e.g.
      // 1080 + 200 - (40 + 300 + 20) = 920 px.
      return parentHeight - (myGroupTopMargin + res.getDimensionPixelOffset(R.dimen.window_top_align_offset))
    }
  }

  /** Tracks the current expansion state of the playback container. */
  private val expandedState = ExpansionState(false)

  private var isExpandedOrExpanding: Boolean by expandedState

  var view: View? = null
  private var animator: ValueAnimator? = null
  val mediaController = MediaSessionHolder.getInstance().mediaController

  /**
   * Animates the expansion or collapse of the playback container.
   *
   * When expanding, animates to the full display height; when collapsing, animates to the
   * calculated collapsed height. Updating the expansion state triggers the audio change.
   *
   * @param view The view to animate
   * @param expand Whether to expand (true) or collapse (false)
   */
  fun animateExpansion(view: View, expand: Boolean) {
    EventHub.getInstance().debug("ExpansionController", "Expand/Collapse. Expanding? $expand")

    // The running animation is cancelled first so two animators never drive the same view height
    // at once.
    animator?.cancel()
    animator = null
    // Set before the animation starts, so the audio change fires at once rather than when the
    // resize ends.
    isExpandedOrExpanding = expand
    var from = view.height
    // A view that is not laid out yet reports height 0; starting from the collapsed height avoids
    // animating up from nothing.
    if (from <= 0) {
      // context must be set before this is called, or this throws.
      from = HeightCalculator.computeCollapsedHeight(context!!)
    }
    val to = when {
      expand -> context!!.resources.displayMetrics.heightPixels
      else -> HeightCalculator.computeCollapsedHeight(context!!)
    }

    val animator = ValueAnimator.ofInt(from, to).apply {
      interpolator = AccelerateDecelerateInterpolator()
      // The listener writes each animated value into the view's height.
      addUpdateListener(AnimationUpdateListener(view, 1))
    }
    animator.duration = 600
    animator.start()
    this.animator = animator

  }

  /** Expands the bound view to full screen. */
  fun expandAd() {
    view?.let { animateExpansion(it, true) }
  }

  /** Returns the bound view to its collapsed height. */
  fun collapse() {
    view?.let { animateExpansion(it, false) }
  }

  /** Stops a running expand or collapse where it is. */
  fun cancelExpansion() {
    animator?.cancel()
    animator = null
  }

  /** ObservableProperty implementation that triggers appropriate actions when expansion state changes. */
  inner class ExpansionState(initialValue: Boolean) :
      ObservableProperty<Boolean>(initialValue) {
    /**
     * Called after the property value changes.
     * Triggers appropriate mute/unmute actions based on current mode.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Boolean,
        newValue: Boolean,
    ) {
      // Repeating the same state does not repeat the audio action, so tapping expand twice changes
      // audio only once.
      if (oldValue != newValue) {
        // Change audio focus / dim volume
        val ZERO_VALUE = MediaAlertHelper.ZERO_VALUE
        val LIVE_MODE = UserExperienceModel.Mode.LIVE_MODE
        if (newValue) {
          println("Volume is muted")
          // Live mode sends a custom fade action with empty extras; other modes call the
          // controller's direct methods.
          if(MediaSessionHolder.getInstance().experienceModel.mode == LIVE_MODE)
          {
            val mCustomExtras = Bundle()
            mediaController?.getTransportControls()
              ?.sendCustomAction("fadeInAudioCustomAction", mCustomExtras)
          }
          else{
            mediaController?.getTransportControls()?.pause()
          }
        } else {
          println("Volume is un-mute")
          if(MediaSessionHolder.getInstance().experienceModel.mode == LIVE_MODE)
          {
            val mCustomExtras = Bundle()
            mediaController?.getTransportControls()
              ?.sendCustomAction("fadeOutAudioCustomAction", mCustomExtras)
          }
          else{
            mediaController?.getTransportControls()?.play()
          }

        }
      }
    }
  }

  /**
   * Read-only view of the state, so outside code cannot trigger the audio side effect.
   */
  val isExpandedOrExpanding2: Boolean
    get() = isExpandedOrExpanding

}
