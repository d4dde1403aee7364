/*
 * Watches a player while playback is starting and reports through an RxJava Emitter that only ever
 * receives onCompleted, never a value or an error. Two callbacks treat the start as failed: each
 * logs a warning, detaches the listener, releases the authorization's stream sessions and
 * completes the emitter. onComplete writes the player's duration into VOD media metadata. It
 * completes the emitter only once onRelease has set bufferingStarted, so the order of these two
 * callbacks decides when completion happens.
 */
package app.session;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import app.player2.BasePlayer;
import app.player2.EmptyPlaybackListener;
import androidx.collection.ArrayMap;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.mediaengine.MediaException;
import engine.EnginePlayer;

import rx.Emitter;

public final class PlaybackStartListener extends EmptyPlaybackListener {

    public final PlaybackStarter session;
    public final Emitter<? super Boolean> emitter;
    /**
     * Set only by onRelease and never cleared, so the first onComplete after it finishes the
     * start.
     */
    public boolean bufferingStarted = false;

    public PlaybackStartListener(PlaybackStarter session, Emitter<? super Boolean> emitter) {
        this.session = session;
        this.emitter = emitter;
    }

    @Override
    public final void onSourceChanged(final String errorMsg, final String exception, final long errorCode) {
        // The error code is logged in hexadecimal; for example, 255 is logged as ff.
        EventHub.getInstance().warn("MediaSession", "Got onError() for player {} while trying to start playback - error description: {}, error code: {}", session.player, errorMsg, Long.toHexString(errorCode));
        session.player.removeListener(this);
        // A failed start releases the stream sessions held by the authorization; a null stream
        // manager is skipped.
        StreamSessionManager streamSessionManager = session.authorization.getStreamManager();
        if (streamSessionManager != null) {
            streamSessionManager.releaseSessions();
        }
        // Completion is the only signal sent here, the same signal that a successful start sends.
        emitter.onCompleted();
    }

    @Override
    public final void onResume() {
        EventHub.getInstance().warn("MediaSession", "Got onStopped() for player {} while trying to start playback", session.player);
        session.player.removeListener(this);
        StreamSessionManager streamSessionManager = session.authorization.getStreamManager();
        if (streamSessionManager != null) {
            streamSessionManager.releaseSessions();
        }
        emitter.onCompleted();
    }

    @Override
    public final void onComplete() {
        MediaSession playbackSession = session.playbackSession;
        BasePlayer player = session.player;
        EnginePlayer engine = player.player;

        // duration stays -1 when there is no engine or when getDuration throws MediaException.
        long duration;
        if (engine != null) {
            try {
                duration = engine.getDuration();
            } catch (MediaException e) {
                e.printStackTrace();
                duration = -1L;
            }
        } else {
            duration = -1L;
        }

        // Metadata is rewritten only when publishing is enabled, metadata exists and the media
        // type is VOD; other media types keep their metadata unchanged.
        if (playbackSession.playbackConfiguration.publishMetadata) {
            MediaMetadataCompat mediaMetadataCompat = playbackSession.mediaController.getMetadata();
            if (mediaMetadataCompat != null) {
                if (playbackSession.session.mediaType == MediaConstants.MEDIA_TYPE.VOD) {
                    Bundle bundle = mediaMetadataCompat.getBundle();
                    long value;
                    // A positive engine duration is used. Otherwise the existing DURATION entry is
                    // written back, or 0 if it is absent. For example, 5400000 from the engine is
                    // stored, while -1 keeps the earlier value.
                    if (duration > 0) {
                        value = duration;
                    } else {
                        value = bundle.getLong("android.media.metadata.DURATION", 0);
                    }
                    // The builder copies the old metadata, so every other field is kept and only
                    // the duration changes.
                    MediaMetadataCompat.Builder extras = new MediaMetadataCompat.Builder(mediaMetadataCompat);
                    extras.putLong("android.media.metadata.DURATION", value);
                    mediaMetadataCompat = extras.build();
                    playbackSession.mediaSession.setMetadata(mediaMetadataCompat);
                }
            }
        }

        EventHub.getInstance().verbose("MediaSession", "Got onPlaying() for player {}", player);
        // Without an earlier onRelease, this call only updates metadata and leaves the emitter
        // open, so a later onComplete is needed to finish the start.
        if (bufferingStarted) {
            EventHub.getInstance().verbose("MediaSession", "initial buffering event already received, playback started");
            player.removeListener(this);
            emitter.onCompleted();
        }
    }

    @Override
    public final void onRelease() {
        bufferingStarted = true;
    }
}
