/*
 * Runs resume or prepared handling, chosen by a type code: type 0 resumes playback and any other
 * type tells every listener that playback is prepared. Resuming is skipped entirely while a
 * blackout overlay is shown. A paused engine is resumed in place after audio focus is requested.
 * With no engine at all, playback starts fresh from the media params' resume position.
 */
package app.player2;

import android.media.AudioManager;
import android.support.v4.media.session.MediaControllerCompat;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerState;

import app.captions.PlaybackListener;
import app.session.CustomActionSender;
import engine.EnginePlayer;

public final class ResumeTask implements Runnable {
    public final int type;
    public final BasePlayer playback;

    public ResumeTask(BasePlayer playback, int type) {
        this.type = type;
        this.playback = playback;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                if (playback.blackoutView != null) {
                    EventHub.getInstance()
                            .debug("j", "not resuming playback as we are currently blacked out");
                } else {
                    EventHub.getInstance().verbose("j", "resumePlayback playbackInstance:{}", playback.player);
                    EnginePlayer player = playback.player;
                    // Any state other than PAUSED falls through with no action, since the second
                    // branch needs a null player.
                    if (player != null && player.getPlayerState() == PlayerState.PAUSED) {
                        try {
                            // regain audio focus and publish the playing state before resuming
                            AudioFocusListener focusHolder = playback.audioFocusListener;
                            if (focusHolder != null) {
                                AudioManager audioManager = focusHolder.getAudioManager();
                                if (audioManager != null) {
                                    // Focus is requested for the music stream with full gain;
                                    // resume goes ahead whatever the request returns.
                                    audioManager.requestAudioFocus(focusHolder, AudioManager.STREAM_MUSIC,
                                            AudioManager.AUDIOFOCUS_GAIN);
                                }
                                // The mute state is cleared through the media controller whenever
                                // the app is not in TV mode, and in TV mode only after focus was
                                // lost.
                                if (!AppManager.isTvMode() || AudioFocusListener.audioFocusLost) {
                                    MediaControllerCompat controller = focusHolder.getMediaController();
                                    if (controller != null) {
                                        CustomActionSender.sendMuteState(controller, false);
                                    }
                                }
                                // Reset on every resume that has a focus listener, so a later
                                // resume in TV mode skips the unmute unless focus is lost again.
                                AudioFocusListener.audioFocusLost = false;
                            }
                            playback.player.resume();
                        } catch (MediaException e) {
                            String message = e.getMessage();
                            playback.onPlayerError(e.getErrno(), message);
                        }
                    } else if (playback.player == null) {
                        playback.startPlayback(playback.mediaParams.getResumePosition(), 1.0F);
                    }
                }
                return;
            default:
                for (PlaybackListener listener : playback.listeners) {
                    listener.onPrepared();
                }
                return;
        }
    }
}
