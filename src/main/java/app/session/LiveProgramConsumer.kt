package app.session

import android.util.TimingLogger
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.rest.data.ProgramData

/**
 * Receives the current program of a channel looked up before live playback; [kind] 0 starts live
 * playback of the channel with that program on [session].
 */
class LiveProgramConsumer(
    val session: MediaSession,
    val mediaRequest: MediaSession.MediaRequest,
    val timingLogger: TimingLogger?,
    val channel: EpgChannel,
    val kind: Int
) : io.reactivex.rxjava3.functions.Consumer<Any> {

    override fun accept(program: Any) {
        when (kind) {
            0 -> session.startLivePlayback(mediaRequest, timingLogger, channel, program as ProgramData?)
            else -> throw UnsupportedOperationException("LiveProgramConsumer kind $kind")
        }
    }
}
