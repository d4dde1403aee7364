package tracks

import com.symerex.client.mediaengine.MobiAudioTrackType

/**
 * One audio track of the stream, or the user's stored preference for one: a language and a kind.
 */
data class AudioTrack(val language: String?, val trackType: MobiAudioTrackType, val format: Format = Format(null)) {
    /** The track's codec as a MIME type; null when the stream did not report one. */
    data class Format(val mimeType: String?) {
        /** Dolby Digital (AC-3), Dolby Digital Plus (E-AC-3, also with Atmos) or Dolby AC-4. */
        fun isDolby(): Boolean = mimeType in listOf("audio/ac3", "audio/eac3", "audio/eac3-joc", "audio/ac4")
    }
}
