/*
 * Holds the shared state for a media session's callbacks and acts as its MediaSessionListener.
 * Most listener methods here do nothing; only a position change does work, by dispatching a task
 * built on this object to the Android main thread. CatchupScheduler reads the session, context,
 * listener and cached program from this object and clears updatePending after each check.
 */
package app.session;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;

import app.playback.EpisodeCallbacks;
import app.playback.tracking.PlaybackStats;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.lifecycle.MultiplexedTask;
import com.symerex.client.connect.core.location.IndexedFlagAction;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.rest.data.ProgramData;
import rx.android.schedulers.AndroidSchedulers;
import stream.StreamInfo;
import tracks.AudioTrack;

import java.util.List;

public final class PlaybackCallbacks implements MediaSession.MediaSessionListener {
    public static final int STATE_IDLE = 0;
    public final Context context;
    public final MediaSession session;
    public final MediaControllerCompat controller;
    public final MediaSession.MediaSessionListener listener;
    public ProgramData program;
    /**
     * active starts true. updatePending starts false and is reset by CatchupScheduler when it
     * finishes a program-change check.
     */
    public boolean active = true, updatePending;

    public PlaybackCallbacks(Context context, MediaSession session, MediaControllerCompat controller,
                      MediaSession.MediaSessionListener listener) {
        // Only the application context is kept, so this object does not hold on to an activity or
        // other short-lived context passed in.
        this.context = context.getApplicationContext();
        this.session = session;
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * This override and the others with empty bodies leave their events unhandled, so calling them
     * has no effect.
     */
    @Override
    public final void onMetadataChanged(PlaybackStats info) {
    }

    @Override
    public final void resetStats() {
    }

    @Override
    public final void onEndOfMedia() {
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onPrepared() {
    }

    @Override
    public final void onBufferUpdate(int percent, long time) {
    }

    @Override
    public final void onSeek(long position, long positionBase) {
    }

    @Override
    public final void onSessionEnded() {
    }

    @Override
    public final void onDataReceived(byte[] data) {
    }

    @Override
    public final void onCuePoint(StreamInfo streamInfo, PlaybackStats mediaInfo) {
    }

    @Override
    public final void onRetry() {
    }

    @Override
    public final void onChannelSelected(EpgChannel channel, MediaSessionType mediaType, boolean fromGuide) {
    }

    @Override
    public final void onTracksChanged(List audios, AudioTrack selected) {
    }

    @Override
    public final void onPositionChanged(long playbackPosition) {
        // The task is subscribed on AndroidSchedulers.mainThread(), so it runs on the main thread
        // whichever thread reports the position; the two handlers passed to subscribe receive
        // completion and error.
        rx.Completable.fromAction(new MultiplexedTask(PlaybackCallbacks.this, 2)).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new IndexedFlagAction(1), new EpisodeCallbacks(1));
    }
}
