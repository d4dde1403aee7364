package tuning

import app.player2.PlaybackTimingState
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.playback.PlaybackHelper
import rx.Completable
import rx.functions.Func1

/**
 * Tunes the channel picked by a channel search; [kind] 4 prepares playback of it on [owner], and
 * no channel found fails the stream.
 */
class TuneFunc(val owner: Any, val kind: Int) : Func1<EpgChannel?, Completable> {

    override fun call(channel: EpgChannel?): Completable = when (kind) {
        4 -> if (channel != null) {
            (owner as PlaybackHelper).preparePlayback(PlaybackTimingState(ContentDataFactory.fromChannel(channel)))
        } else {
            Completable.error(IllegalStateException("No playable channel found"))
        }
        else -> throw UnsupportedOperationException("TuneFunc kind $kind")
    }
}
