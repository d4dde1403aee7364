package androidx.media3.exoplayer

import android.graphics.Bitmap
import playback3.PlaybackSessionModel
import rx.functions.Func2

/**
 * Result selector of a stream; [selector] picks the step.
 */
class ErrorFallback(val selector: Int) : Func2<Any?, Any?, Any?> {
    override fun call(first: Any?, second: Any?): Any? = when (selector) {
        // A catch-up session model and its artwork; the bitmap is kept as an immutable copy.
        11 -> {
            val bitmap = second as Bitmap?
            Pair(first as PlaybackSessionModel, bitmap?.copy(bitmap.config!!, false))
        }
        else -> throw IllegalStateException("ErrorFallback call $selector")
    }
}
