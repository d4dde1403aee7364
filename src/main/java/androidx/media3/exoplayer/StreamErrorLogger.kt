package androidx.media3.exoplayer

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer
import rx.functions.Action1

/**
 * Error handler shared by many streams: it logs the error; [selector] names the stream that failed.
 */
class StreamErrorLogger(val selector: Int) : Action1<Throwable>, Consumer<Throwable> {
    override fun call(error: Throwable) {
        val stream = when (selector) {
            0 -> "recording name"
            1 -> "inline info"
            2 -> "catch-up schedule"
            3 -> "recording details"
            5 -> "movie details"
            6 -> "buffering progress"
            7 -> "inline player"
            else -> "stream $selector"
        }
        EventHub.getInstance().error("w_2", "Error in {}: {}", stream, error)
    }

    override fun accept(error: Throwable) = call(error)
}
