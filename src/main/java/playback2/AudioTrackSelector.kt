/*
 * Keeps a filtered, sorted list of a media session's audio tracks and the selected track in step
 * with the player, and forwards a user's choice to the media controller as a custom action. The
 * constructor seeds both values from the session's player and registers trackListener. After that,
 * only onTracksChanged replaces them, and it calls listener only when something differed. Both
 * paths use sortAndFilter, so the stored list and the comparison share one order and filter.
 */
package playback2

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.constants.MediaSessionType
import app.session.MediaSession
import stream.StreamInfo
import app.playback.tracking.PlaybackStats
import tracks.AudioTrack

class AudioTrackSelector(
        private val mediaController: MediaControllerCompat,
        val player: MediaSession?) {
    var audioTracks: List<AudioTrack> = emptyList()
    var selectedTrack: AudioTrack? = null
    var listener: AudioTrackListener? = null

    interface AudioTrackListener {
        fun onAudioTracksChanged()
    }

    /**
     * Only onTracksChanged does any work; every other callback is an empty implementation the
     * interface requires.
     */
    val trackListener = object : MediaSession.MediaSessionListener {
        override fun onPrepared() {
        }

        override fun onReady() {
        }

        override fun onSeek(currentPosition: Long, totalDuration: Long) {
        }

        override fun onPositionChanged(position: Long) {
        }

        override fun onEndOfMedia() {
        }

        override fun resetStats() {
        }

        override fun onSessionEnded() {
        }

        override fun onBufferUpdate(percent: Int, durationMs: Long) {
        }

        override fun onRetry() {
        }

        override fun onDataReceived(byteData: ByteArray?) {
        }

        override fun onTracksChanged(tracks: List<AudioTrack>?, selectedTrack: AudioTrack?) {
            // The comparison uses the filtered, sorted form of the new list because audioTracks
            // only ever holds that form. Without it, the same tracks in a different raw order
            // would count as a change.
            if (this@AudioTrackSelector.selectedTrack != selectedTrack || sortAndFilter(tracks) != audioTracks) {
                EventHub.getInstance().debug("audio", "onAudioTracksUpdated()")
                audioTracks = sortAndFilter(tracks)
                this@AudioTrackSelector.selectedTrack = selectedTrack
                listener?.onAudioTracksChanged()
            }
        }

        override fun onMetadataChanged(mediaInfo: PlaybackStats?) {
        }

        override fun onCuePoint(streamInfo: StreamInfo?, mediaInfo: PlaybackStats?) {
        }

        override fun onChannelSelected(channel: EpgChannel?, type: MediaSessionType?, vod: Boolean) {
        }
    }

    /**
     * A null session leaves the list empty, selectedTrack null and no listener added. A session
     * with a null player still gets trackListener, so later track changes fill the list.
     */
    init {
        val tracks = player?.player?.audioTracks ?: emptyList()
        audioTracks = sortAndFilter(tracks)
        selectedTrack = player?.player?.selectedAudioTrack
        player?.addListener(trackListener)
    }

    /**
     * Sets selectedTrack at once without calling listener. The player receives the track type's
     * ordinal and the language as preferences, not the track object itself.
     */
    fun selectAudioTrack(track: AudioTrack) {
        selectedTrack = track
        mediaController.getTransportControls().sendCustomAction("setAudioTrackCustomAction", Bundle().apply {
            putInt("audioTrackTypePreference", track.trackType.ordinal)
            putString("audioTrackLanguagePreference", track.language)
        })
    }

    internal class AudioTrackTypeComparator : Comparator<AudioTrack> {
        override fun compare(o1: AudioTrack, o2: AudioTrack): Int {
            // The arguments are swapped, so higher type ordinals sort first.
            return compareValues(o2.trackType.ordinal, o1.trackType.ordinal)
        }
    }

    internal class AudioTrackLanguageComparator : Comparator<AudioTrack> {
        override fun compare(o1: AudioTrack, o2: AudioTrack): Int {
            // compareValues places a null language before any non-null one.
            return compareValues(o1.language, o2.language)
        }
    }

    companion object {
        @JvmStatic
        fun sortAndFilter(tracks: List<AudioTrack>?): List<AudioTrack> {
            return tracks?.let {
                val filteredList = mutableListOf<AudioTrack>()
                for (audioTrack in tracks) {
                    if (AppManager.isTv() || audioTrack.trackType.isShownOnMobile()) {
                        filteredList.add(audioTrack)
                    }
                }
                filteredList
                        .distinct()
                        // Stable sorts: ordered by track type, ties ordered by language.
                        .sortedWith(AudioTrackLanguageComparator())
                        .sortedWith(AudioTrackTypeComparator())
            }
                    ?: emptyList()
        }
    }
}
