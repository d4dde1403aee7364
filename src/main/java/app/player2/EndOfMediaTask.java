/*
 * Runs one of two deferred player actions, chosen by a type code. Type 0 handles the end of the
 * content: it marks the player finished, records the end reason unless statistics are disabled,
 * sends listeners onPause and stops playback. Any other type sends every listener a release
 * notice.
 */
package app.player2;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.MediaStats;

import app.captions.PlaybackListener;

public final class EndOfMediaTask implements Runnable {
    public final int type;
    public final BasePlayer playback;

    public EndOfMediaTask(BasePlayer playback, int type) {
        this.type = type;
        this.playback = playback;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Set first, so the flag is already true while the listeners and stopPlayback run.
                playback.endOfMediaReached = true;
                if (!playback.statsDisabled) {
                    EventHub.getInstance().mediaStats
                            .setEndReason(MediaStats.EndReason.END_OF_MEDIA, "content_ended");
                }
                for (PlaybackListener listener : playback.listeners) {
                    listener.onPause();
                }
                EventHub.getInstance().verbose("j", "onEndOfMedia() calling stopPlayback()");
                // Listeners get onPause (their end of media) before the player is actually stopped.
                playback.stopPlayback();
                return;
            default:
                for (PlaybackListener listener : playback.listeners) {
                    listener.onRelease();
                }
                return;
        }
    }
}
