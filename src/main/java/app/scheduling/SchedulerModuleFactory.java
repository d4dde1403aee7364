/*
 * Produces a JobInfoScheduler from an injected context, event store and scheduler config. The
 * three providers come from the constructor; the uptime clock provider is created here from
 * TimeModule_UptimeClockFactory.
 */
package app.scheduling;

import android.content.Context;

import androidx.media3.exoplayer.hls.p_2;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;

import dagger.internal.Factory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

public final class SchedulerModuleFactory implements Factory {
    public final Provider<SchedulerConfig> configProvider;
    public final Provider<Context> contextProvider;
    public final Provider<EventStore> clockProvider;
    public final Provider<Clock> uptimeProvider = TimeModule_UptimeClockFactory.create();

    public SchedulerModuleFactory(Provider provider, Provider provider2, p_2 configProvider) {
        this.contextProvider = provider;
        this.clockProvider = provider2;
        // The config provider is typed as p_2 and cast to Provider here, so it must also implement
        // Provider.
        this.configProvider = (Provider) configProvider;
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        Context context = this.contextProvider.get();
        EventStore eventStore = this.clockProvider.get();
        SchedulerConfig config = this.configProvider.get();
        this.uptimeProvider.get();
        // A new JobInfoScheduler is built on each get, using the values just taken from the
        // providers.
        return new JobInfoScheduler(context, eventStore, config);
    }
}
