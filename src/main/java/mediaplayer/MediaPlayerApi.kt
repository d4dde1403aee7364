package mediaplayer

import android.support.v4.media.session.MediaSessionCompat
import app.playback.tracking.PlaybackStats
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import medialist.MediaList
import playback3.PlaybackSessionModel
import stream.StreamInfo

/** The player as the TV screens see it: the current session, its token, and its events. */
interface MediaPlayerApi {
    /** The session model of the current playback, or null when nothing plays. */
    val session: PlaybackSessionModel?

    /** Throws when there is no session. */
    fun getSessionToken(): MediaSessionCompat.Token

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {
        fun onMediaSessionChanged(mediaToken: EpgChannel, type: MediaSessionType, playbackStarted: Boolean)
        fun onBufferingEnded()
        fun onImageReceived(image: ByteArray)
        fun onNavItemChanged(mediaNavItemId: Long, programId: Long)
        fun onPlaybackInfoChanged(playbackEntitlements: PlaybackStats)
        fun onQualityChanged(playerQuality: Int, cdnId: Long)
        fun onCuePointsChanged(insertionPoints: List<*>, selectedCue: StreamInfo)
        fun onPlaybackCompleted()
        fun onMediaListReceived(mediaList: MediaList, message: PlaybackStats)
        fun onPlaybackStopped()
        fun onPlayerAction(playerActionId: Long)
        fun onBufferingStarted()
        fun onPlaybackReady()
        fun onSessionEnded()
    }
}
