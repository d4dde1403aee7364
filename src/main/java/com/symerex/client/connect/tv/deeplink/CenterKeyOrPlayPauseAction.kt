package com.symerex.client.connect.tv.deeplink

import android.view.KeyEvent
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.playback.PlaybackFragment
import rx.functions.Action0

/**
 * An Action used to resolve center key presses in the deep link action
 * handler. For the KEY action type, a center key press and release is sent to the
 * TvControllerFragment. For any other action type, if the PlaybackFragment is the
 * current fragment, its playback state is toggled between play and pause.
 */
class CenterKeyOrPlayPauseAction(private val handler: TVDeeplinkActionHandler, private val actionType: Int) : Action0 {

  private object ActionType {
    internal val KEY = 0
  }

  override fun call() {
    when (actionType) {
      ActionType.KEY -> {
      // A full down then up pair, so the center key acts as one tap.
      val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
      val event2 = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)

      val tvControllerFragment = handler.uiActionHandler as TvControllerFragment
      tvControllerFragment.dispatchKey(event)
      tvControllerFragment.dispatchKey(event2)
    }
      else -> {
      // Any actionType other than 0 toggles play and pause, and does nothing outside playback.
      val currentFrag = (handler.mUIFragmentInterface as FragmentNavigator).currentFragment

      if (currentFrag is PlaybackFragment) {
        (currentFrag as? PlaybackFragment)?.togglePlayPause()
      }
    }
    }
  }
}
