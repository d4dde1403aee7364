package playback

import androidx.media3.exoplayer.DecoderCounters

/** Tells a renderer's listener about its decoder. */
class AdPlaybackController {
    /** Hands renderer events to [listener]. */
    class EventDispatcher(@JvmField val listener: Listener)

    interface Listener {
        /** The renderer was disabled; [counters] hold its final decoder counts. */
        fun onDisabled(counters: DecoderCounters)
    }
}
