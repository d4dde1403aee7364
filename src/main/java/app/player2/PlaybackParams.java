/*
 * Immutable bundle of a player, its media parameters and a float time-slip value, all fixed at
 * construction.
 */
package app.player2;

import media.MediaParams;

public final class PlaybackParams {
    public final BasePlayer playback;
    public final MediaParams source;
    public final float timeSlip;

    public PlaybackParams(BasePlayer playback, MediaParams source, float timeSlip) {
        this.playback = playback;
        this.source = source;
        this.timeSlip = timeSlip;
    }
}
