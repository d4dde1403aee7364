package com.symerex.client.connect.tv.deeplink

import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.playback.PlaybackFragment
import rx.functions.Action0

/**
 * Force a seek on the playback controller. First, we obtain the current fragment, then
 * check if the current fragment is the PlaybackFragment. If so, pending seeks are
 * cancelled, and if seeking is supported on the stream and the given index is seekable,
 * playback seeks by multiplier * index seconds from the current position, clamped to
 * the seek bar range.
 */
class PlaybackSeekAction(private val handler: TVDeeplinkActionHandler, private val index: Int, private val multiplier: Int) : Action0 {

  override fun call() {
    val currentFrag = (handler.mUIFragmentInterface as FragmentNavigator).currentFragment
    if (currentFrag is PlaybackFragment) {
      val pbFragment = currentFrag as? PlaybackFragment

      // Cancelling the old subscription and pending seek first keeps a queued seek from running
      // after this one.
      pbFragment?.subscription?.unsubscribe()
      pbFragment?.subscription = null
      pbFragment?.cancelPendingSeek()
      pbFragment?.cancelPendingSeek()

      if (pbFragment?.canSeek() == true) {
        if (pbFragment.isSeekableIndex(this.index)) {
          // Force seek, regardless of current delta window.
          val deltaPosMillis = this.multiplier * this.index * 1000
          val position = pbFragment.seekBar.progress + deltaPosMillis
          val startRange = pbFragment.seekBar.startRange
          val endRange = pbFragment.seekBar.endRange
          // Clamped to the seek bar, so a target of -5000 with a start range of 0 seeks to 0.
          pbFragment.seekToPosition(minOf(maxOf(position, startRange), endRange))
        }
      }
    }
  }
}
