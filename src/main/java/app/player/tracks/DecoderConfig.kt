/*
 * Mutable decoder settings whose defaults are disabled, with no instance limit and a fixed decoder
 * name.
 */
package app.player.tracks

import tracks.AudioTrack
import app.veltalix.VeltaLix

open class DecoderConfig {
    var enabled: Boolean = false
    var renderer: EncodedMessage? = null
    var policy:VeltaLix = VeltaLix()
    var eventListener: AudioTrack? = null
    var maxInstances: Int = Int.MAX_VALUE
    var decoderName: String = "OMX.google.h264.decoder"
}
