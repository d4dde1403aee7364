/*
 * Ties inline playback of an EPG channel to a view's window attachment: attaching starts playback
 * into the container, and detaching stops it and unregisters this listener, so one instance serves
 * a single attach-detach cycle.
 */
package app.listeners2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.playback.InlinePlayerController

class PlaybackAttachListener(
    val activity: Activity,
    val container: ViewGroup,
    val epgEntry: EpgChannel,
    val playbackController: InlinePlayerController
) : View.OnAttachStateChangeListener {

  override fun onViewAttachedToWindow(v: View) = playbackController.startPlayback(
      activity = activity,
      container = container,
      channel = epgEntry
  )

  override fun onViewDetachedFromWindow(v: View) {

    playbackController.stopPlayback(container)
    v.removeOnAttachStateChangeListener(this)
  }

}
