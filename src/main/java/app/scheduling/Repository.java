/*
 * Schedules one event for a transport context, reporting the outcome through the given callback.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.TransportContext;

public interface Repository {
    void schedule(TransportContext epgBatch, EventInternal adCarouselTransitionManager, TransportScheduleCallback adItemController);
}
