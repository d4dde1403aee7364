package app.credentials

import tracks.AudioTrack

/** The audio track the user asked for last; kept even while no player can apply it. */
object AnonymousCredentials {
    @JvmStatic
    var audioTrackPreference: AudioTrack? = null
}
