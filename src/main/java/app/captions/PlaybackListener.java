/*
 * Callback contract through which a player reports to an observer: buffering time, DRM server
 * responses, prepare, pause, resume, stop, reset, release and completion, seeks, source and range
 * changes, audio track lists with the current track, and failures or state changes carrying
 * playback stats.
 */
package app.captions;

import app.playback.tracking.PlaybackStats;
import java.util.List;
import stream.StreamInfo;
import tracks.AudioTrack;

@SuppressWarnings("all")
public interface PlaybackListener
{
    void onBuffering(final long bufferTime);

    void onDrmKey(byte[] drmServerResponse);

    void onComplete();

    void onPause();

    void onPrepared();

    void onReset();

    void onResume();

    void onSeek(int seekPosition, long seekTime);

    void onSourceChanged(String currentStreamId,
                         String currentPlaybackState,
                         long seekOffset);

    void onFailure(StreamInfo streamInfo, PlaybackStats playbackInfo);

    void onStateChanged(PlaybackStats playbackInfo);

    void onStop();

    void onTracksChanged(List<AudioTrack> trackList, AudioTrack currentTrack);

    void onRelease();

    void onRangeChanged(long from, long to);
}
