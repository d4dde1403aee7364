/*
 * Runs on the main thread after LivePlayer resets its stream session for a restart. It first
 * reports the original error code and reason through onInternalError, then asks the media session
 * to start playback again with a fresh TimingLogger.
 */
package app.player;

import android.util.TimingLogger;

import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.functions.Action;

public final class RestartPlaybackAction implements Action {
    public final long code;
    public final LivePlayer player;
    public final String reason;

    public RestartPlaybackAction(LivePlayer player, String reason, long code) {
        this.player = player;
        this.reason = reason;
        this.code = code;
    }

    @Override
    public final void run() {
        this.player.onInternalError(this.code, this.reason);
        EventHub.getInstance().warn("i", "Restarting playback due to dai failure.");
        TimingLogger timingLogger = new TimingLogger("PlaybackRestartTime", "Playback restart");
        this.player.playbackSession.startPlayback(timingLogger, true, null);
    }
}
