package tracks

import com.symerex.client.mediaengine.MobiAudioTrackType

/**
 * One audio track of the stream, or the user's stored preference for one: a language and a kind.
 */
data class AudioTrack2(val language: String?, val trackType: MobiAudioTrackType)
