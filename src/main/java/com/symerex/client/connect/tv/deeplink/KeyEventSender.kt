package com.symerex.client.connect.tv.deeplink

import android.view.KeyEvent
import com.symerex.client.connect.tv.TvControllerFragment
import rx.functions.Action0

/**
 * Complete an action delegated to a TVDeeplinkActionHandler. This type casts the current
 * UI Controller to a TvControllerFragment and uses the dispatchKey() method to send a key
 * press to the controller.
 */
class KeyEventSender(private val handler: TVDeeplinkActionHandler, private val keyCode: Int) : Action0 {

  /**
   * Sends a key press only, with no release, so a receiver that acts on release will not fire.
   */
  override fun call() {
    val event = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
    // Throws ClassCastException if the UI handler is not a TvControllerFragment.
    val tvControllerFragment = handler.uiActionHandler as TvControllerFragment
    tvControllerFragment.dispatchKey(event)
  }
}
