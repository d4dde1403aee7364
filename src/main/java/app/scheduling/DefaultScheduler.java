package app.scheduling;

import app.di2.AdCarouselTransitionManager;
import app.di2.AdItemController;
import com.google.android.datatransport.runtime.TransportRuntime;

import app.search2.EventStore;

import batch.EpgBatch;

import misc.FilterGroup;

import clock.Clock;

import store.Store;

import upload.Uploader;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

/**
 * Repository that hands each scheduling request to an executor instead of running it on the
 * caller's thread.
 */
public final class DefaultScheduler implements Repository {
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    public final Clock clock;
    public final EventStore eventStore;
    public final Executor executor;
    public final Store store;
    public final Uploader uploader;

    @Inject
    public DefaultScheduler(Executor executor, Clock clock, Store store, EventStore eventStore, Uploader uploader) {
        this.executor = executor;
        this.clock = clock;
        this.store = store;
        this.eventStore = eventStore;
        this.uploader = uploader;
    }

    @Override // app.scheduling.Repository
    public final void schedule(EpgBatch epgBatch, AdCarouselTransitionManager adCarouselTransitionManager, AdItemController adItemController) {
        this.executor.execute(new FilterGroup(this, adItemController, epgBatch, adCarouselTransitionManager, 1));
    }
}
