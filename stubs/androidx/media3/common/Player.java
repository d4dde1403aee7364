// Stand-in for androidx.media3 (not served): the Player interface and its Listener, with the members the code uses.
package androidx.media3.common;

import androidx.annotation.Nullable;

import java.util.List;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;
    int MEDIA_ITEM_TRANSITION_REASON_AUTO = 1;
    int MEDIA_ITEM_TRANSITION_REASON_SEEK = 2;
    int MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED = 3;
    int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;

    /**
     * This Listener has no onEvents, so the grouped callback that media3 makes after each batch of
     * changes, together with its event flags, is never offered here; only the per-event methods
     * below exist.
     */
    interface Listener {
        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        }

        default void onTracksChanged(Tracks tracks) {
        }

        default void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onPlayerErrorChanged(@Nullable PlaybackException error) {
        }

        default void onVolumeChanged(float volume) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onRenderedFirstFrame() {
        }

        default void onMetadata(Metadata metadata) {
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setMediaItems(List<MediaItem> mediaItems);

    void setMediaItem(MediaItem mediaItem);

    int getMediaItemCount();

    @Nullable
    MediaItem getCurrentMediaItem();

    int getCurrentMediaItemIndex();

    Timeline getCurrentTimeline();

    void prepare();

    int getPlaybackState();

    @Nullable
    PlaybackException getPlayerError();

    void play();

    void pause();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    boolean isPlaying();

    boolean isPlayingAd();

    void seekTo(long positionMs);

    void seekTo(int mediaItemIndex, long positionMs);

    long getCurrentPosition();

    long getDuration();

    Tracks getCurrentTracks();

    TrackSelectionParameters getTrackSelectionParameters();

    void setTrackSelectionParameters(TrackSelectionParameters parameters);

    void setVolume(float volume);

    float getVolume();

    void stop();

    void release();
}
