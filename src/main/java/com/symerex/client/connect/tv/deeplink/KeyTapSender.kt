package com.symerex.client.connect.tv.deeplink

import android.view.KeyEvent
import com.symerex.client.connect.tv.TvControllerFragment
import rx.functions.Action0

/**
 * Complete an action delegated to a TVDeeplinkActionHandler. This type sends both a press and release key stroke
 * to the TvControllerFragment using dispatchKey().
 */
class KeyTapSender(private val handler: TVDeeplinkActionHandler, private val keyCode: Int) : Action0 {

  /**
   * Down is sent before up so the receiver sees a complete tap of keyCode.
   */
  override fun call() {
    val tvControllerFragment = handler.uiActionHandler as TvControllerFragment
    tvControllerFragment.dispatchKey(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    // Throws ClassCastException if the UI handler is not a TvControllerFragment.
    tvControllerFragment.dispatchKey(KeyEvent(KeyEvent.ACTION_UP, keyCode))
  }
}
