/*
 * Hosts the live TV transition overlay: a column of action buttons (local channels, DMA,
 * favorites, replay, filter) plus the filter list managed by FilterOverlayView. The static show
 * entry point wires listeners and calls updateButtonVisibility, which picks the visible buttons
 * from configuration, profile and home status. It then links D-pad focus between the remaining
 * buttons and focuses one. When filter is the only visible button, the column is skipped and the
 * filter list opens directly. dismiss and hideOverlay take both panels down, and the animated exit
 * ends in dismiss(false) through OverlayAnimationListener.
 */
package com.symerex.client.connect.tv.live

import android.view.accessibility.AccessibilityEvent
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.media3.ui.e_2
import androidx.media3.ui.g_2
import androidx.media3.ui.i_2
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.core.favorites.FavoritesManager
import com.symerex.client.connect.core.util.ClientUtils
import java.util.stream.Collectors
import app.listeners2.FilterFocusListener
import app.listeners2.MultiFocusListener
import app.listeners2.OverlayFocusListener
import app.mainmenu.ActivityHost

class TransitionOverlayLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
  /**
   * These are read once at construction, so a config change only takes effect on a new layout.
   */
  private val catchUpEnabled = ServiceAccessor.getClientConfig().getBoolean("show_catchup")
  private val localChannelsSupported = ClientUtils.hasExternalLocalChannels(ServiceAccessor.getClientConfig())
  private val dmaManager = AppManager.component.epgDmaManager
  private val favoritesManager = AppManager.component.favoritesManager
  var contentHost: ActivityHost? = null
  private var buttonsOverlay: LinearLayout? = null
  private var buttonDma: Button? = null
  private var buttonFavorite: Button? = null
  private var buttonReplay: Button? = null
  var buttonFilter: Button? = null
  private var buttonLocalChannels: Button? = null
  private var buttons: List<Button> = emptyList()
  var favoriteButtonHint: TextView? = null
  var replayButtonHint: TextView? = null
  var filterButtonHint: TextView? = null
  var localChannelsButtonHint: TextView? = null
  private var epgOverlayEnterAnimation: Animation? = null
  private var epgOverlayExitAnimation: Animation? = null
  var filterOverlayView: FilterOverlayView? = null
  /**
   * OverlayAnimationListener casts this to an ActionDispatcher whose owner is a LiveTvFragment, so
   * any other value fails when the exit animation ends.
   */
  var listener: OverlayListener? = null

  interface OverlayListener {}

  init {
    val view = inflate(context, R.layout.transition_overlay_layout, this)
    buttonsOverlay = view.findViewById<LinearLayout>(R.id.overlay_layout)
    buttonDma = view.findViewById<Button>(R.id.button_dma)
    buttonFavorite = view.findViewById<Button>(R.id.button_favorites)
    buttonReplay = view.findViewById<Button>(R.id.button_replay)
    buttonFilter = view.findViewById<Button>(R.id.button_filter)
    buttonLocalChannels = view.findViewById<Button>(R.id.button_local_channels)
    favoriteButtonHint = view.findViewById<TextView>(R.id.button_favorites_hint)
    replayButtonHint = view.findViewById<TextView>(R.id.button_replay_hint)
    filterButtonHint = view.findViewById<TextView>(R.id.button_filter_hint)
    localChannelsButtonHint = view.findViewById<TextView>(R.id.button_local_channels_hint)
    // This order is the top-to-bottom focus order used by show and the order visibleButtons
    // reports. All five ids must exist in the layout, or the !! assertions throw.
    buttons = listOf<Button>(buttonLocalChannels!!, buttonDma!!, buttonFavorite!!, buttonReplay!!, buttonFilter!!)
    epgOverlayEnterAnimation =
        AnimationUtils.loadAnimation(context, R.anim.tv_epg_overlay_slide_right)
    epgOverlayExitAnimation = AnimationUtils.loadAnimation(context, R.anim.tv_epg_overlay_slide_left)
    // The exit animation finishes by calling dismiss(false), which performs the actual hide.
    epgOverlayExitAnimation!!.setAnimationListener(OverlayAnimationListener(this))
    filterOverlayView = FilterOverlayView(this)
    filterOverlayView!!.listener = TransitionOverlayCallbacks(this)
  }

  //Hide buttons overlay and display filters
  fun showFilterOverlay(animate: Boolean) {
    visibility = VISIBLE
    // The buttons column is hidden so only the filter list shows inside the visible overlay.
    buttonsOverlay!!.visibility = GONE
    if (visibility == VISIBLE || !animate) {
      filterOverlayView!!.showFilter(animate)
    } else {
      startAnimation(epgOverlayEnterAnimation)
      filterOverlayView!!.showFilter(false)
    }
  }

  fun updateButtonVisibility() {
    if (localChannelsSupported) {
      buttonLocalChannels!!.visibility = VISIBLE
    } else {
      buttonLocalChannels!!.visibility = GONE
      localChannelsButtonHint!!.visibility = GONE
    }
    // The DMA data is refreshed, but its button is always hidden here, so it never joins the focus
    // chain.
    dmaManager.refresh()
    buttonDma!!.visibility = GONE
    if (ClientUtils.isFavoritesModeSupported) {
      buttonFavorite!!.visibility = VISIBLE
      val isFavoriteMode = favoritesManager.isFavoriteModeForProfile(AppManager.component.profileManager.activeProfileId)
      buttonFavorite!!.isSelected = isFavoriteMode
      // Favorites is focusable when favorite mode is on or some favorites have offers. Enabled
      // mirrors focusable, so show leaves an unusable favorites button out of the focus chain.
      buttonFavorite!!.isFocusable = isFavoriteMode || favoritesManager.hasFavoritesWithOffers()
      buttonFavorite!!.isEnabled = buttonFavorite!!.isFocusable
    } else {
      buttonFavorite!!.visibility = GONE
      favoriteButtonHint!!.visibility = GONE
    }
    if (catchUpEnabled && !AppManager.component.profileManager.isBte1UXMode) {
      buttonReplay!!.visibility = VISIBLE
    } else {
      buttonReplay!!.visibility = GONE
    }
    // Replay is enabled only in home. Out of home, the hint switches to the out-of-home text and
    // is forced visible; in home, its visibility is left as it was.
    val isInHome = !ClientUtils.isUserOutOfHome
    buttonReplay!!.isEnabled = isInHome
    @StringRes val hintTextRes = if (isInHome) {
      R.string.in_home_replay_transition_overlay_text
    } else {
      R.string.out_of_home_replay_transition_overlay_text
    }
    replayButtonHint!!.setText(hintTextRes)
    if (!isInHome) {
      replayButtonHint!!.visibility = VISIBLE
      replayButtonHint!!.setTextColor(resources.getColorStateList(R.color.btn_ui))
    }
  }

  /**
   * Recomputed on each access from buttons, keeping their fixed order.
   */
  private val visibleButtons: List<Button>
    get() = buttons.stream()
        .filter { button -> button.visibility == VISIBLE }
        .collect(Collectors.toList())

  private val visibleAndFocusableButtons: List<Button>
    get() = visibleButtons
        .stream()
        .filter { button -> button.isFocusable }
        .collect(Collectors.toList())

  /**
   * Example: without local channels or favorites support and with replay hidden, a visible filter
   * button is the only visible one, since DMA is always hidden, so this returns true.
   */
  fun isOnlyFilterButtonVisible(): Boolean {
    val visibleButtons = visibleButtons
    return visibleButtons.size == 1 && visibleButtons.get(0)!!.id == buttonFilter!!.id
  }

  //Hide buttons overlay and filter
  fun dismiss(animate: Boolean) {
    if (animate) {
      // Starting the exit only when no animation is attached keeps repeated calls from restarting
      // it.
      if (getAnimation() == null) {
        startAnimation(epgOverlayExitAnimation)
      }
    } else {
      visibility = GONE
      // When the filter list is open, visibility is refreshed first so the check below sees the
      // current buttons. The list stays visible if filter is the only button, because the overlay
      // then consists of that list alone.
      if (filterOverlayView!!.filterLayout!!.visibility == VISIBLE) {
        updateButtonVisibility()
        if (!isOnlyFilterButtonVisible()) {
          filterOverlayView!!.hideFilter(false)
        }
      }
    }
    // This runs on both paths; after an animated dismiss it runs again from dismiss(false) when
    // the animation ends.
    LiveFilterManager.getInstance().selectedFilter = null
  }

  //Hide overlay and filter
  fun hideOverlay() {
    // Unlike dismiss, this skips the button refresh and never animates. The selection is cleared
    // only through hideFilter, when the list was open.
    visibility = GONE
    if (filterOverlayView!!.filterLayout!!.visibility == VISIBLE) filterOverlayView!!.hideFilter(
        false
    )
  }

  companion object {
    const val DEFAULT_FLAG: Int = 0

    @JvmStatic
    fun show(
      transitionOverlay: TransitionOverlayLayout,
      animate: Boolean = false,
      loadOverlayFlag: Int = transitionOverlay.buttonReplay!!.id
    ) {
      transitionOverlay.visibility = View.VISIBLE
      if (animate) {
        transitionOverlay.startAnimation(transitionOverlay.epgOverlayEnterAnimation)
      }
      val localChannelsButton = transitionOverlay.buttonLocalChannels
      // Text and hint are joined so accessibility services read both.
      localChannelsButton!!.contentDescription = "${localChannelsButton.text} ${transitionOverlay.localChannelsButtonHint!!.text}"
      localChannelsButton.onFocusChangeListener =
          FilterFocusListener(transitionOverlay, 0)
      localChannelsButton.setOnClickListener(e_2(transitionOverlay, 15))

      val favoriteButton = transitionOverlay.buttonFavorite
      val isFavoriteMode = transitionOverlay.favoritesManager.isFavoriteModeForProfile(AppManager.component.profileManager.activeProfileId)
      favoriteButton!!.isSelected = isFavoriteMode
      favoriteButton.onFocusChangeListener = MultiFocusListener(transitionOverlay, 0)
      favoriteButton.setOnClickListener(i_2(transitionOverlay, 13))
      val replayButton = transitionOverlay.buttonReplay
      val filterButton = transitionOverlay.buttonFilter
      replayButton!!.contentDescription = "${replayButton.text} ${transitionOverlay.replayButtonHint!!.text}"
      replayButton.onFocusChangeListener = OverlayFocusListener(transitionOverlay, 1)
      filterButton!!.onFocusChangeListener = OverlayFocusListener(transitionOverlay, 0)
      filterButton.setOnClickListener(g_2(transitionOverlay, 13))
      // This must run before the focus chain below, which depends on the visibility, focusable and
      // enabled states it sets.
      transitionOverlay.updateButtonVisibility()
      val sortedFocusableButtons = transitionOverlay.buttons
          .stream()
          .filter { b -> b.visibility == View.VISIBLE && b.isFocusable && b.isEnabled }
          .collect(Collectors.toList())
      // Example: with favorites, replay and filter usable, favorites points up to itself and down
      // to replay. Replay points up to favorites and down to filter, and filter points up to
      // replay and down to itself. Hidden or disabled buttons are skipped.
      var previous: Button? = null
      for (button in sortedFocusableButtons) {
        if (previous != null) {
          previous.nextFocusDownId = button.id
        }
        button.nextFocusUpId = if (previous != null) previous.id else button.id
        previous = button
      }
      if (previous != null) {
        previous.nextFocusDownId = previous.id
      }
      // This is checked after the refresh. The buttons column is left as it is, and the filter
      // list opens without animation.
      if (transitionOverlay.isOnlyFilterButtonVisible()) {
        transitionOverlay.showFilterOverlay(false)
        return
      }
      transitionOverlay.buttonsOverlay!!.visibility = View.VISIBLE
      val visibleButtons = transitionOverlay.visibleAndFocusableButtons
      val enabledButtons = visibleButtons.stream()
          .filter { button: Button? -> button!!.isEnabled }
          .collect(Collectors.toList())
      // With no enabled button nothing gets focus, though the overlay stays visible.
      if (enabledButtons.isEmpty()) {
        return
      }
      // loadOverlayFlag is the id of the button to focus and defaults to the replay button. A
      // value of -1, or any id not among the enabled buttons, falls back to the first enabled one.
      var buttonToFocus: Button? = null
      for (button in enabledButtons!!) {
        if (button.id == loadOverlayFlag) {
          buttonToFocus = button
          break
        }
      }
      if (loadOverlayFlag == -1 || buttonToFocus == null) {
        buttonToFocus = enabledButtons.stream().findFirst().get()
      }
      buttonToFocus!!.requestFocus()
      // The focused event lets accessibility services announce the button chosen on open.
      buttonToFocus.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
  }
}
