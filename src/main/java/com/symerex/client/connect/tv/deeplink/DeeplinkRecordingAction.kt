/*
 * When the current fragment is a PlaybackFragment, binds its record button to the given content
 * with a DeeplinkRecordingCallback; otherwise it does nothing.
 */
package com.symerex.client.connect.tv.deeplink

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.playback.PlaybackFragment
import rx.functions.Action0

class DeeplinkRecordingAction(private val handler: TVDeeplinkActionHandler, private val content: ContentData)
: Action0 {
  override fun call() {
    val currentFrag = (handler.mUIFragmentInterface as FragmentNavigator).currentFragment
    if (currentFrag is PlaybackFragment) {
      val pbFragment = currentFrag
      val listener = DeeplinkRecordingCallback(handler)
      val binder = pbFragment.recordingButtonBinder
      // If the fragment has no recording binder, nothing is bound and the callback is never
      // registered.
      binder?.bind(pbFragment.recordButton, content, 4, listener)
    }
  }
}
