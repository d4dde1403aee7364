package com.symerex.client.connect.core.epg;

/**
 * Posted after the timeline scrolls, so the live marker is placed again once the new scroll
 * position has been laid out.
 */
public final class TimelineScrollRunnable implements Runnable {
    public final EpgTimelineView timeline;

    public TimelineScrollRunnable(EpgTimelineView timeline) {
        this.timeline = timeline;
    }

    @Override
    public void run() {
        timeline.refresh2();
    }
}
