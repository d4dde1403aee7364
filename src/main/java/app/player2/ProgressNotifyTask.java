/*
 * Forwards one range update to every registered listener, passing base as the position and
 * timeSlip as the duration argument of onRangeChanged.
 */
package app.player2;

import app.captions.PlaybackListener;

public final class ProgressNotifyTask implements Runnable {
    public final BasePlayer playback;
    public final long base;
    public final long timeSlip;

    public ProgressNotifyTask(BasePlayer playback, long base, long timeSlip) {
        this.playback = playback;
        this.base = base;
        this.timeSlip = timeSlip;
    }

    @Override
    public final void run() {
        for (PlaybackListener listener : playback.listeners) {
            listener.onRangeChanged(base, timeSlip);
        }
    }
}
