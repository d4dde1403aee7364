/*
 * Function0 run for the TV controller fragment once its first screen is up. It records a
 * first_screen timestamp in the startup provider's map, keeping only the earliest value. If perf
 * logging is on and no report has been made yet, it fills DevStartupInfo from stored times and
 * elapsed phases and publishes a DevStartupPerformanceEvent. It then checks the location-detection
 * override and hands a ProfileActionTask to the fragment's lifecycle handler. The handler runs the
 * task now when the lifecycle is resumed, or otherwise queues it.
 */
package com.symerex.client.connect.tv;

import androidx.lifecycle.Lifecycle;

import app.connect.component.ConnectComponentImpl;
import com.symerex.client.connect.core.sequencer.tasks.PerfLoggingTask;
import app.screens.dispatch.ProfileActionTask;
import app.flags.FeatureOverrides;
import app.loaders.ProviderFactory;
import performance.PerformanceTask;

import com.symerex.client.connect.core.ActivityLifeCycleActionHandler;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.IpLocationManager;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.performance.DevStartupInfo;
import com.symerex.client.connect.core.log.event.performance.DevStartupPerformanceEvent;
import com.symerex.client.connect.core.log.event.performance.DevTaskInfo;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.ConcurrentHashMap;

public final class StartupTask
        implements Function0 {
    public final TvControllerFragment owner;

    public StartupTask(TvControllerFragment tvControllerFragment) {
        this.owner = tvControllerFragment;
    }

    @Override
    public final Object invoke() {
        boolean isAtLeast;
        TvControllerFragment tvControllerFragment = this.owner;
        boolean androidTvIntegrationActive = TvControllerFragment.androidTvIntegrationActive;
        tvControllerFragment.getClass();
        ProviderFactory providerFactory = AppStartupSequence.providers;
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) providerFactory.secondary;
        // StartupTimingObserver writes the same key, so whichever runs first keeps its timestamp
        // and later calls leave it alone.
        if (!concurrentHashMap.containsKey("first_screen")) {
            concurrentHashMap.put("first_screen", Long.valueOf(System.currentTimeMillis()));
        }
        if (PerfLoggingTask.perfLoggingEnabled) {
            // The static startupReported flag limits the report to once while it stays set, even
            // if this task runs again.
            if (!AppStartupSequence.startupReported) {
                AppStartupSequence.startupReported = true;
                DevStartupInfo x = EventHub.getInstance().devStartupInfo;
                ProviderFactory providerFactory2 = AppManager.startupMetrics;
                // app_created is used both as the creation time and, with first_screen, as the two
                // bounds passed to the PerformanceTask.
                long appCreated = providerFactory2.getStoredLong("app_created");
                x.setAppCreationTime(appCreated);
                x.setDeviceUpTime(providerFactory2.getStoredLong("device_uptime"));
                x.setPreloginDuration(providerFactory.getElapsedTime("startup_to_login"));
                x.setLoginDuration(providerFactory.getElapsedTime("login"));
                x.setStartupDuration(providerFactory.getElapsedTime("startup"));
                DevStartupPerformanceEvent event = new DevStartupPerformanceEvent(new DevTaskInfo(new PerformanceTask(appCreated, providerFactory.getStoredLong("first_screen"), "")), x);
                EventHub.getInstance().publish(event);
            }
        }
        IpLocationManager locationProvider = ((ConnectComponentImpl) AppManager.appDependencies).getLocationProvider();
        locationProvider.getClass();
        FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
        ActivityLifeCycleActionHandler activityLifeCycleActionHandler = tvControllerFragment.lifeCycleActionHandler;
        // Without a lifecycle handler the profile task is neither run nor queued.
        if (activityLifeCycleActionHandler != null) {
            ProfileActionTask profileActionTask = new ProfileActionTask(1, tvControllerFragment, locationProvider);
            // Locking the handler makes the state check and the run or enqueue one step relative
            // to other code that locks the same handler.
            synchronized (activityLifeCycleActionHandler) {
                // RESUMED is the highest Lifecycle.State, so this is true only while the owner is
                // resumed.
                isAtLeast = activityLifeCycleActionHandler.lifecycle.getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0;
                if (isAtLeast) {
                    profileActionTask.call();
                } else {
                    // Below RESUMED the task goes to pendingActions instead of running now.
                    activityLifeCycleActionHandler.pendingActions.add(profileActionTask);
                }
            }
        }
        return null;
    }
}
