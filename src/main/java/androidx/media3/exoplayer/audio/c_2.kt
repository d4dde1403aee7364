package androidx.media3.exoplayer.audio

import androidx.media3.exoplayer.DecoderCounters

/** Listener of an audio renderer: [z] is told the decoder counters when the renderer is enabled. */
interface c_2 {
    fun z(counters: DecoderCounters)

    /** Hands the audio renderer's events to its listener [b]. */
    class a_2(@JvmField val b: c_2)
}
