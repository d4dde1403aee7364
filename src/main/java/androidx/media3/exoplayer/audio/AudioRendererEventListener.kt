package androidx.media3.exoplayer.audio

import androidx.media3.exoplayer.DecoderCounters

/** Listener of an audio renderer: [onAudioDisabled] is told the decoder counters when the renderer is disabled. */
interface AudioRendererEventListener {
    fun onAudioDisabled(counters: DecoderCounters)

    /** Hands the audio renderer's events to its [listener]. */
    class EventDispatcher(@JvmField val listener: AudioRendererEventListener)
}
