/*
 * Maps playback times to segment numbers and back, and reports how many segments exist and which
 * are available at a given wall-clock time.
 */
package app.schedule;

import loaders.RetryLoader;

public interface SegmentIndex {
    long getFirstSegmentNum();

    long getSegmentCount(long periodDurationUs);

    long getSegmentNum(long timeUs, long periodDurationUs);

    long getTimeUs(long segmentIndex);

    long getDurationUs(long segmentIndex, long periodDurationUs);

    RetryLoader getSegment(long segmentIndex);

    boolean isExplicit();

    long getAvailableSegmentCount(long periodDurationUs, long nowUnixTimeUs);

    long getFirstAvailableSegmentNum(long periodDurationUs, long nowUnixTimeUs);

    long getAvailableDurationUs(long periodDurationUs, long nowUnixTimeUs);
}
