/*
 * Runs pause or resume on the player, chosen by a type code: type 0 pauses and every other type
 * resumes. A MediaException from either engine call goes to the player's error handler with its
 * errno and message and does not propagate.
 */
package app.player2;

import android.view.View;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.VideoView;

import engine.EnginePlayer;

public final class PlaybackToggleTask implements Runnable {
    public final int type;
    public final BasePlayer playback;

    public PlaybackToggleTask(BasePlayer playback, int type) {
        this.type = type;
        this.playback = playback;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                // The pause count is updated even when there is no engine player to pause.
                if (!playback.statsDisabled) {
                    EventHub.getInstance().mediaStats.updateCount("pause");
                }
                EventHub.getInstance().verbose("j", "pausePlayback()");
                EnginePlayer player = playback.player;
                if (player != null) {
                    try {
                        player.pause();
                    } catch (MediaException e) {
                        String message = e.getMessage();
                        playback.onPlayerError(e.getErrno(), message);
                    }
                }
                return;
            }
            default: {
                // Resume is tried only when an engine exists and canResume allows it; the steps
                // after this run in either case.
                if (playback.player != null && playback.canResume()) {
                    try {
                        playback.player.resume();
                    } catch (MediaException e) {
                        String message = e.getMessage();
                        playback.onPlayerError(e.getErrno(), message);
                    }
                }
                VideoView view = playback.videoHolder.getVideoView();
                // In picture-in-picture sessions the surface view is made visible again on resume.
                if (view != null && playback.sessionType == MediaSessionType.PIP) {
                    view.getSurfaceView().setVisibility(View.VISIBLE);
                }
                // Called even when no engine resume took place.
                playback.notifyResumed();
                return;
            }
        }
    }
}
