package com.symerex.client.connect.tv.deeplink

import android.view.KeyEvent
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.playback.PlaybackFragment
import rx.functions.Action0

/**
 * An Action used to resolve key presses in the deep link action handler. For the KEY
 * action type, a key release of the given key code is sent to the TvControllerFragment.
 * For any other action type, if the current Fragment is the PlaybackFragment, pending
 * seeks are cancelled and playback is seeked by the given value.
 */
class KeyOrPlaybackAction(private val handler: TVDeeplinkActionHandler, private val value: Int, private val actionType: Int) : Action0 {

  private object ActionType {
    /**
     * Any actionType other than 0 is treated as a playback seek.
     */
    internal val KEY = 0
  }

  override fun call() {
    when (actionType) {
      ActionType.KEY -> {
        // Sends only a key release, with value used as the key code.
        val event = KeyEvent(KeyEvent.ACTION_UP, value)
        val tvControllerFragment = handler.uiActionHandler as TvControllerFragment
        tvControllerFragment.dispatchKey(event)

      }
      else -> {
        // In the seek branch value is the seek amount; nothing happens unless playback is the
        // current fragment.
        val currentFrag = (handler.mUIFragmentInterface as FragmentNavigator).currentFragment

        if (currentFrag is PlaybackFragment) {
          // Force seek, regardless of current delta window.
          currentFrag.subscription?.unsubscribe()
          currentFrag.subscription = null
          currentFrag.cancelPendingSeek()
          currentFrag.seekBy(value, TVDeeplinkActionHandler.SEEK_TIMEOUT_MILLIS.toLong())
        }

      }
    }
  }
}
