/*
 * Starts playback on a BasePlayer. It first asks the app's PCD manager to turn the raw URL into a
 * media URL. It then resets the player's session timers and stats, increments the shared session
 * counter and reports it to EventHub, and marks the player started. Finally it prepares the engine
 * at the resume position and attaches the token and lifecycle listeners. A MediaException from URL
 * building or from prepare is reported through onPlayerError. stop does nothing.
 */
package app.recording.placeholder;

import android.content.Context;

import app.connect.component.ConnectComponentImpl;
import app.player2.BasePlayer;
import app.player2.PlaybackParams;
import app.playback.tracking.PlaybackStats;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.util.NetworkUtil;

import media.MediaParams;

public final class DefaultPlaybackHandler implements PlaybackHandler {
    @Override
    public final void play(MediaSessionType mediaSessionType, PlayerType playerType, MediaParams mediaParams, String rawUrl, Context context, PlaybackParams playbackParams) {
        BasePlayer basePlayer = playbackParams.playback;
        try {
            // Assumes the app dependency container is a ConnectComponentImpl; the cast throws
            // otherwise.
            ConnectComponentImpl connectComponentImpl = (ConnectComponentImpl) AppManager.appDependencies;
            rawUrl = connectComponentImpl.getPcdManager().buildMediaUrl(context, mediaSessionType, mediaParams, playerType, rawUrl);
        }
        catch(MediaException e) {
            long errno = e.getErrno();
            String message = e.getMessage();
            basePlayer.onPlayerError(errno, message);
            return;
        }

        Context context2 = basePlayer.context;
        // The counter is static and shared by all players. Its new value becomes the session id
        // sent to EventHub below.
        BasePlayer.sessionCounter++;
        basePlayer.accumulatedPlayTime = 0L;
        basePlayer.playingStartTime = 0L;

        // A fresh stats object replaces the previous one, so the new session starts with only the
        // URL set and both times at zero.
        PlaybackStats mediaInfo = new PlaybackStats();
        basePlayer.mediaStats = mediaInfo;


        mediaInfo.url = rawUrl;


        NetworkUtil.getNetworkType(context2);

        basePlayer.mediaStats.getClass();
        PlaybackStats mediaInfo2 = basePlayer.mediaStats;
        mediaInfo2.url = rawUrl;
        mediaInfo2.startTime = 0L;
        mediaInfo2.endTime = 0L;

        EventHub eventHub = EventHub.getInstance();
        int i = BasePlayer.sessionCounter;
        eventHub.mediaStats.updatePlaybackSessionID(i);

        basePlayer.handleStarted();

        EventHub eventHub2 = EventHub.getInstance();

        eventHub2.debug("j", "Playing url: " + rawUrl);

        try {
            // Clamps a negative resume position to zero and then multiplies by 1000; for example,
            // 90 becomes 90000 and -5 becomes 0.
            long l = Math.max(0L, playbackParams.source.getResumePosition());
            long pos = l * 1000L;
            basePlayer.player.prepare(rawUrl, basePlayer.surface, pos);

            basePlayer.player.setVolume(playbackParams.timeSlip);

            EventHub.getInstance().debug("j", "registering token status listener");

            // The token and lifecycle listeners are registered only after prepare succeeds. If
            // prepare throws, neither is added.
            basePlayer.authController.addTokenStatusListener((auth.expiry.TokenListener) basePlayer.tokenListener);

            basePlayer.appLifecycle = AppManager.lifecycle;

            basePlayer.appLifecycle.addListener(basePlayer.lifecycleListener);

            basePlayer.logMediaStart();
        } catch (MediaException e2) {
            String message = e2.getMessage();
            basePlayer.onPlayerError(e2.getErrno(), message);
        }
    }

    @Override
    public final void stop() {
    }
}
