package mediacore

import app.player2.PlaybackTimingState
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.playback.PlaybackHelper
import rx.Completable
import rx.functions.Func1

/**
 * Continues a playback start once the playable-channel check is done; [kind] 2 plays the pending
 * request of [owner] when the check found its channel playable, and fails otherwise.
 */
class ChannelCheckFunc(val kind: Int, val owner: Any, val request: Any?) : Func1<Any?, Completable> {

    override fun call(channel: Any?): Completable = when (kind) {
        2 -> if (channel is EpgChannel) {
            (owner as PlaybackHelper).preparePlayback(request as PlaybackTimingState?)
        } else {
            Completable.error(IllegalStateException("Last channel is not playable"))
        }
        else -> throw UnsupportedOperationException("ChannelCheckFunc kind $kind")
    }
}
