// Stand-in for androidx.media3 (not served): the player that ExoPlayer.Builder builds. It keeps the playlist, play/pause, a
// position that advances with the clock while playing, and the track choices; it calls its listeners on the app's looper and
// renders nothing (no media is loaded, so the duration stays unknown and the tracks stay empty).
package androidx.media3.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.IllegalSeekPositionException;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Each setter calls the listeners directly, and no listener ever gets onEvents. Media3 instead
 * queues the events and ends each batch with onEvents.
 */
public final class ExoPlayerImpl implements ExoPlayer, MediaSource.MediaSourceCaller {
    private final MediaSource.Factory mediaSourceFactory;
    private final Handler handler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final List<MediaSource> mediaSources = new ArrayList<>();
    private int currentIndex;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isPlaying;
    private boolean released;
    private float volume = 1f;
    /**
     * Nothing in this stub ever sets this field, so getPlayerError stays null and listeners never
     * get onPlayerError. Media3 sets it when loading or rendering fails.
     */
    @Nullable private ExoPlaybackException playerError;
    private TrackSelectionParameters trackSelectionParameters = TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT;
    // Position in ms at anchorRealtimeMs; while playing, the position is this plus the elapsed time.
    private long anchorPositionMs;
    private long anchorRealtimeMs;

    ExoPlayerImpl(ExoPlayer.Builder builder) {
        mediaSourceFactory = builder.mediaSourceFactory;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItems(List<MediaItem> mediaItems) {
        List<MediaSource> sources = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            sources.add(mediaSourceFactory.createMediaSource(item));
        }
        setMediaSources(sources);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        setMediaItems(Collections.singletonList(mediaItem));
    }

    @Override
    public void setMediaSource(MediaSource mediaSource) {
        setMediaSources(Collections.singletonList(mediaSource));
    }

    @Override
    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        long positionMs = getCurrentPosition();
        setMediaSource(mediaSource);
        if (!resetPosition) {
            setPosition(positionMs);
        }
    }

    @Override
    public void setMediaSources(List<MediaSource> sources) {
        boolean prepared = playbackState != STATE_IDLE;
        releaseSources();
        mediaSources.addAll(sources);
        currentIndex = 0;
        setPosition(0);
        if (prepared) {
            for (MediaSource source : mediaSources) {
                source.prepareSource(this);
            }
        }
        Timeline timeline = getCurrentTimeline();
        MediaItem item = getCurrentMediaItem();
        for (Listener l : listeners) {
            l.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
            l.onMediaItemTransition(item, MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED);
        }
        if (prepared) {
            // A new playlist is loaded again from the start, as after prepare().
            setPlaybackState(mediaSources.isEmpty() ? STATE_ENDED : STATE_BUFFERING);
            postReady();
        }
    }

    @Override
    public int getMediaItemCount() {
        return mediaSources.size();
    }

    @Nullable
    @Override
    public MediaItem getCurrentMediaItem() {
        return mediaSources.isEmpty() ? null : mediaSources.get(currentIndex).getMediaItem();
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return currentIndex;
    }

    @Override
    public Timeline getCurrentTimeline() {
        final int count = mediaSources.size();
        return count == 0 ? Timeline.EMPTY : new Timeline() {
            @Override
            public int getWindowCount() {
                return count;
            }
        };
    }

    @Override
    public void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
    }

    @Override
    public void prepare() {
        if (released || playbackState != STATE_IDLE) {
            return;
        }
        if (playerError != null) {
            playerError = null;
            for (Listener l : listeners) {
                l.onPlayerErrorChanged(null);
            }
        }
        for (MediaSource source : mediaSources) {
            source.prepareSource(this);
        }
        setPlaybackState(mediaSources.isEmpty() ? STATE_ENDED : STATE_BUFFERING);
        postReady();
    }

    // Nothing is loaded, so buffering ends on the next turn of the looper.
    private void postReady() {
        handler.post(() -> {
            if (!released && playbackState == STATE_BUFFERING) {
                setPlaybackState(STATE_READY);
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Nullable
    @Override
    public ExoPlaybackException getPlayerError() {
        return playerError;
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        for (Listener l : listeners) {
            l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
        }
        updateIsPlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    // The ads loaders here never load an ad, so no ad is ever inserted into the content.
    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(currentIndex, positionMs);
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        if (mediaItemIndex < 0 || (!mediaSources.isEmpty() && mediaItemIndex >= mediaSources.size())) {
            throw new IllegalSeekPositionException(mediaItemIndex, positionMs);
        }
        boolean transition = mediaItemIndex != currentIndex;
        currentIndex = mediaItemIndex;
        setPosition(positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs));
        if (transition) {
            MediaItem item = getCurrentMediaItem();
            for (Listener l : listeners) {
                l.onMediaItemTransition(item, MEDIA_ITEM_TRANSITION_REASON_SEEK);
            }
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            setPlaybackState(STATE_BUFFERING);
            postReady();
        }
    }

    private void setPosition(long positionMs) {
        anchorPositionMs = positionMs;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        // While playing, the position grows without bound, because no duration is known. Unlike
        // media3, playing never reaches STATE_ENDED; only an empty playlist does.
        return isPlaying ? anchorPositionMs + (SystemClock.elapsedRealtime() - anchorRealtimeMs) : anchorPositionMs;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public Tracks getCurrentTracks() {
        return Tracks.EMPTY;
    }

    @Override
    public TrackSelectionParameters getTrackSelectionParameters() {
        return trackSelectionParameters;
    }

    @Override
    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        if (parameters.equals(trackSelectionParameters)) {
            return;
        }
        trackSelectionParameters = parameters;
        for (Listener l : listeners) {
            l.onTrackSelectionParametersChanged(parameters);
        }
    }

    @Override
    public void setVolume(float volume) {
        float clamped = Math.max(0f, Math.min(1f, volume));
        if (clamped == this.volume) {
            return;
        }
        this.volume = clamped;
        for (Listener l : listeners) {
            l.onVolumeChanged(clamped);
        }
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void stop() {
        releaseSourcesOnly();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void setPlaybackState(int state) {
        if (state == playbackState) {
            return;
        }
        playbackState = state;
        for (Listener l : listeners) {
            l.onPlaybackStateChanged(state);
        }
        updateIsPlaying();
    }

    private void updateIsPlaying() {
        boolean nowPlaying = playWhenReady && playbackState == STATE_READY;
        if (nowPlaying == isPlaying) {
            return;
        }
        // The position is frozen at the moment playback stops and advances from it when playback starts.
        setPosition(getCurrentPosition());
        isPlaying = nowPlaying;
        for (Listener l : listeners) {
            l.onIsPlayingChanged(nowPlaying);
        }
    }

    private void releaseSourcesOnly() {
        if (playbackState != STATE_IDLE) {
            for (MediaSource source : mediaSources) {
                source.releaseSource(this);
            }
        }
    }

    private void releaseSources() {
        releaseSourcesOnly();
        mediaSources.clear();
    }
}
