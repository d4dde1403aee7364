/*
 * Exposes a player to progress tracking as a progress source, keeping only that player reference.
 */
package app.player2;

import media.progress.MediaProgressTracker;

public final class PlaybackHolder implements MediaProgressTracker.ProgressSource {
    public final BasePlayer player;

    public PlaybackHolder(BasePlayer playback) {
        this.player = playback;
    }
}
