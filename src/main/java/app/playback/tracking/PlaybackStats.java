package app.playback.tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of one playback session, kept by the player (BasePlayer.mediaStats) and copied into
 * the analytics payloads (MediaStats, MediaInfo).
 */
public final class PlaybackStats {
    public String url;
    public long startTime;
    public long endTime;
    public long startupTimeMs;
    public long consumedDurationMs;
    public long bitRate;
    public long bytesReceived;
    public String highestVariant;
    public boolean dolbyEnabled;
    /** Length in milliseconds of each buffering stall of the session. */
    public final List<Long> bufferingEvents = new ArrayList<>();
    public final List<Long> pauseDurations = new ArrayList<>();
    public final List<Long> seekDurations = new ArrayList<>();

    public long getBufferingDurationMillis() {
        long total = 0L;
        for (Long duration : bufferingEvents) {
            total += duration;
        }
        return total;
    }
}
