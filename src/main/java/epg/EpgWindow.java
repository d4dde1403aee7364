/*
 * Fixed 30-minute EPG time window starting at startSeconds, with a mutable entry list and label;
 * toString formats its start and end times.
 */
package epg;

import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;

public final class EpgWindow {
    public final ArrayList entries = new ArrayList<>();
    public final int durationSeconds;
    public String label;
    public final long startSeconds;

    public EpgWindow(long startSeconds) {
        this.startSeconds = startSeconds;
        this.durationSeconds = 1800;
    }

    @Override
    public final String toString() {
        long startSeconds = this.startSeconds;
        // Seconds are converted to milliseconds for formatTime. For example, a start of 3600 gives
        // an end of (1800 + 3600) * 1000 = 5400000 ms.
        return "Window " + TimeUtils.formatTime(1000 * startSeconds) + " - " + TimeUtils.formatTime((((long) this.durationSeconds) + startSeconds) * 1000);
    }
}
