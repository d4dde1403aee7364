/*
 * Adapts the holder's current session to MediaPlayerApi: session and token are looked up through
 * the holder on every call rather than kept, and the session callbacks this object receives as a
 * MediaSessionListener are passed to every registered MediaPlayerApi listener under the API's own
 * names (onPrepared becomes onPlaybackReady, onEndOfMedia becomes onPlaybackCompleted, onReady
 * becomes onPlaybackStopped). Events that carry a null payload are dropped.
 */
package app.captions

import android.support.v4.media.session.MediaSessionCompat
import app.playback.tracking.PlaybackStats
import app.session.MediaSession
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import mediaplayer.MediaPlayerApi
import playback3.PlaybackSessionModel
import stream.StreamInfo
import tracks.AudioTrack
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The [MediaPlayerApi] of the holder's current session. It listens to every session the holder
 * creates and passes the session events on to its own listeners.
 */
class SessionMediaPlayer(private val holder: MediaSessionHolder) : MediaPlayerApi, MediaSession.MediaSessionListener {
    /**
     * Each forEach walks a snapshot of this list, so a listener may add or remove listeners,
     * itself included, while an event is being delivered; the change applies from the next event.
     */
    private val listeners = CopyOnWriteArrayList<MediaPlayerApi.Listener>()

    /**
     * Null whenever the holder has no session, so callers see the session switch as soon as the
     * holder's does.
     */
    override val session: PlaybackSessionModel?
        get() = holder.session?.session

    /**
     * The !! throws NullPointerException if this is called while the holder has no session.
     */
    override fun getSessionToken(): MediaSessionCompat.Token = holder.session!!.getMediaSessionToken()

    override fun addListener(listener: MediaPlayerApi.Listener) {
        // addIfAbsent keeps one entry per listener, so registering the same listener twice still
        // delivers each event once.
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: MediaPlayerApi.Listener) {
        listeners.remove(listener)
    }

    override fun onSessionEnded() = listeners.forEach { it.onSessionEnded() }

    override fun onChannelSelected(epgChannel: EpgChannel?, mediaSessionType: MediaSessionType?, b: Boolean) {
        // The listener method takes non-null values, so an event missing the channel or the
        // session type reaches no listener.
        if (epgChannel != null && mediaSessionType != null) {
            listeners.forEach { it.onMediaSessionChanged(epgChannel, mediaSessionType, b) }
        }
    }

    override fun onPrepared() = listeners.forEach { it.onPlaybackReady() }

    /**
     * This and the other empty overrides below are session callbacks with no MediaPlayerApi event,
     * so they are dropped.
     */
    override fun onBufferUpdate(percent: Int, duration: Long) {}

    override fun onEndOfMedia() = listeners.forEach { it.onPlaybackCompleted() }

    override fun onPositionChanged(position: Long) {}

    override fun onTracksChanged(audioTrackList: List<AudioTrack>?, audioTrack: AudioTrack?) {}

    /**
     * A null image is dropped; onMetadataChanged treats a null PlaybackStats the same way.
     */
    override fun onDataReceived(b: ByteArray?) {
        if (b != null) listeners.forEach { it.onImageReceived(b) }
    }

    override fun onMetadataChanged(mediaInfo: PlaybackStats?) {
        if (mediaInfo != null) listeners.forEach { it.onPlaybackInfoChanged(mediaInfo) }
    }

    // The session reports onReady when its player has stopped (PlayerStatusCallback.onResume).
    override fun onReady() = listeners.forEach { it.onPlaybackStopped() }

    override fun onRetry() {}

    override fun onSeek(old: Long, new: Long) {}

    override fun resetStats() {}

    override fun onCuePoint(streamInfo: StreamInfo?, mediaInfo: PlaybackStats?) {}
}
