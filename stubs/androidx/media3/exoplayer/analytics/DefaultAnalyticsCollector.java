// Stand-in for androidx.media3 (not served): the analytics collector, with the latest EventTime of each event type.
package androidx.media3.exoplayer.analytics;

import android.util.SparseArray;

public class DefaultAnalyticsCollector {
    public final SparseArray<AnalyticsListener.EventTime> eventTimes = new SparseArray<>();
}
