/*
 * Schedules transport events by handing the work to an executor rather than running it on the
 * caller's thread. The injected clock, event store, work scheduler and synchronization guard are
 * held in fields so the queued FilterGroup task, which gets this scheduler, can use them later.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.TransportContext;

import misc.FilterGroup;

import com.google.android.datatransport.runtime.time.Clock;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

public final class DefaultScheduler implements Repository {
    /**
     * The logger is named after TransportRuntime, not after this class.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    public final Clock clock;
    public final EventStore eventStore;
    public final Executor executor;
    public final WorkScheduler store;
    public final SynchronizationGuard uploader;

    @Inject
    public DefaultScheduler(Executor executor, Clock clock, WorkScheduler store, EventStore eventStore, SynchronizationGuard uploader) {
        this.executor = executor;
        this.clock = clock;
        this.store = store;
        this.eventStore = eventStore;
        this.uploader = uploader;
    }

    @Override // app.scheduling.Repository
    public final void schedule(TransportContext epgBatch, EventInternal adCarouselTransitionManager, TransportScheduleCallback adItemController) {
        // Runs asynchronously: schedule returns as soon as the task is queued, and the callback is
        // passed along with the context and event for the task to use.
        this.executor.execute(new FilterGroup(this, adItemController, epgBatch, adCarouselTransitionManager, 1));
    }
}
