/*
 * Starts playback on a BasePlayer when given an RxJava Emitter, then registers a
 * PlaybackStartListener that completes that emitter from the player's callbacks. The listener
 * reads the MediaSession and authorization fields to update metadata and to release stream
 * sessions.
 */
package app.session;

import android.util.TimingLogger;

import app.player2.BasePlayer;
import rx.functions.Action1;
import rx.Emitter;

public final class PlaybackStarter implements Action1 {
    public final MediaSession playbackSession;
    public final BasePlayer player;
    public final TimingLogger timingLogger;
    public final long delay;
    public final float rate;
    public final com.symerex.client.connect.core.media.session.authorization.AcquiredSession authorization;

    public PlaybackStarter(MediaSession playbackSession,
                    BasePlayer player, TimingLogger timingLogger, long delay, float rate,
                    com.symerex.client.connect.core.media.session.authorization.AcquiredSession authorization) {
        this.playbackSession = playbackSession;
        this.player = player;
        this.timingLogger = timingLogger;
        this.delay = delay;
        this.rate = rate;
        this.authorization = authorization;
    }

    @Override
    public final void call(Object i) {
        // The input must be an Emitter; anything else throws ClassCastException.
        Emitter<? super Boolean> emitter = (Emitter) i;
        player.timingLogger = timingLogger;
        player.startPlayback(delay, rate);

        // The listener keeps a reference to this starter, and through it to the player, session
        // and authorization it uses later.
        player.addListener(new PlaybackStartListener(PlaybackStarter.this, emitter));
    }
}
