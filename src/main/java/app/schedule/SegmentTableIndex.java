/*
 * Implements SegmentIndex over an explicit SegmentTable whose parallel arrays hold each segment's
 * byte offset, size, duration and start time. Segments are numbered from 0. Table times are
 * shifted by offsetUs: getSegmentNum adds it before searching and getTimeUs subtracts it. For
 * example, with offsetUs 1000, a table time of 5000 maps to 4000. Availability ignores the clock,
 * so every segment counts as available.
 */
package app.schedule;

import loaders.RetryLoader;
import segments.SegmentTable;
import tasks.TimeshiftHelper;

public final class SegmentTableIndex implements SegmentIndex {
    public final SegmentTable segmentTable;
    public final long offsetUs;

    public SegmentTableIndex(SegmentTable table, long offsetUs) {
        this.segmentTable = table;
        this.offsetUs = offsetUs;
    }

    @Override // app.schedule.SegmentIndex
    public final long getFirstSegmentNum() {
        return 0L;
    }

    @Override // app.schedule.SegmentIndex
    public final long getSegmentCount(long periodDurationUs) {
        return this.segmentTable.count;
    }

    @Override // app.schedule.SegmentIndex
    public final boolean isExplicit() {
        return true;
    }

    @Override // app.schedule.SegmentIndex
    public final RetryLoader getSegment(long segmentIndex) {
        int i = (int) segmentIndex;
        SegmentTable table = this.segmentTable;
        // Each segment becomes a RetryLoader over its byte range in the table; the index is
        // narrowed to int.
        return new RetryLoader(table.offsets[i], table.sizes[i], null);
    }

    @Override // app.schedule.SegmentIndex
    public final long getDurationUs(long timeUs, long periodDurationUs) {
        // The parameter is a segment index despite its name, and it indexes the table arrays
        // directly.
        return this.segmentTable.durations[(int) timeUs];
    }

    @Override // app.schedule.SegmentIndex
    public final long getSegmentNum(long timeUs, long periodDurationUs) {
        return TimeshiftHelper.binarySearchFloor(this.segmentTable.times, timeUs + this.offsetUs, true);
    }

    @Override // app.schedule.SegmentIndex
    public final long getTimeUs(long timeUs) {
        return this.segmentTable.times[(int) timeUs] - this.offsetUs;
    }

    @Override // app.schedule.SegmentIndex
    public final long getFirstAvailableSegmentNum(long periodDurationUs, long nowUnixTimeUs) {
        return 0L;
    }

    @Override // app.schedule.SegmentIndex
    public final long getAvailableDurationUs(long periodDurationUs, long nowUnixTimeUs) {
        // No available-duration limit is reported; the sentinel Long.MIN_VALUE + 1 is returned.
        return -9223372036854775807L;
    }

    @Override // app.schedule.SegmentIndex
    public final long getAvailableSegmentCount(long periodDurationUs, long nowUnixTimeUs) {
        return this.segmentTable.count;
    }
}
