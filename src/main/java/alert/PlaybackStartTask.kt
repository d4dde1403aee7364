package alert

import com.symerex.client.connect.core.epg.EpgChannel
import remote.TvRemoteActions

/** Tunes the force-tune controller to an EAN alert's channel; nothing happens without one. */
class PlaybackStartTask(private val controller: Any?, private val channel: EpgChannel?) : Runnable {
    override fun run() {
        (controller as? TvRemoteActions)?.tuneToChannel(channel)
    }
}
