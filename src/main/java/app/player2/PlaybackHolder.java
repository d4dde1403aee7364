package app.player2;

import controls.ClickHandler;

/**
 * Gives the click handler access to the player.
 */
public final class PlaybackHolder implements ClickHandler.Callback, media.progress.MediaProgressTracker.ProgressSource {
    public final BasePlayer playback;

    public PlaybackHolder(BasePlayer playback) {
        this.playback = playback;
    }
}
