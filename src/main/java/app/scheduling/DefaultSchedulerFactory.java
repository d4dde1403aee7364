/*
 * Builds a DefaultScheduler from five stored providers each time get is called. The providers are
 * kept as Object and cast to Provider only inside get, so an argument of the wrong type fails
 * there with a ClassCastException rather than at construction.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;

import dagger.internal.Factory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class DefaultSchedulerFactory implements Factory {
    public final Object clockProvider;
    public final Object eventStoreProvider;
    public final Object executorProvider;
    public final Object storeProvider;
    public final Object uploaderProvider;

    public DefaultSchedulerFactory(Object executorProvider, Object clockProvider, Object storeProvider, Object eventStoreProvider, Object uploaderProvider) {
        this.executorProvider = executorProvider;
        this.clockProvider = clockProvider;
        this.storeProvider = storeProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.uploaderProvider = uploaderProvider;
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        // Each provider is asked once per call, and the results go to the constructor in the order
        // executor, clock, work scheduler, event store, guard; a new scheduler is created on every
        // call.
        return new DefaultScheduler((Executor) ((Provider) this.executorProvider).get(), (Clock) ((Provider) this.clockProvider).get(), (WorkScheduler) ((Provider) this.storeProvider).get(), (EventStore) ((Provider) this.eventStoreProvider).get(), (SynchronizationGuard) ((Provider) this.uploaderProvider).get());
    }
}
