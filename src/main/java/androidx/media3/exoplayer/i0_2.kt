package androidx.media3.exoplayer

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer
import rx.functions.Action1

/**
 * Stateless stream step; [selector] picks it: 0 logs a failed purchase result, 2 logs that the
 * channel validation of a series started.
 */
class i0_2(val selector: Int) : Consumer<Any>, Action1<Any?> {
    override fun accept(value: Any) {
        when (selector) {
            0 -> EventHub.getInstance().error("Vending", "Purchase result failed: {}", value)
            2 -> EventHub.getInstance().debug("SeriesRecordingModel", "Validating channels of the series")
            else -> throw IllegalStateException("i0_2 accept $selector")
        }
    }

    override fun call(value: Any?) = accept(value!!)
}
