/*
 * Stores the first_screen timestamp in the shared startup-time map the first time a lifecycle
 * event finds its owner at STARTED or beyond, then unregisters itself. StartupTask writes the same
 * key, and the earlier writer's value is kept.
 */
package com.symerex.client.connect.tv;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.loaders.ProviderFactory;

import java.util.concurrent.ConcurrentHashMap;

/** Records the first-screen time once the owner has started, then stops observing. */
class StartupTimingObserver
        implements LifecycleEventObserver {
    public final ProviderFactory startupTimes;

    public StartupTimingObserver(ProviderFactory providerFactory) {
        this.startupTimes = providerFactory;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        // Events that arrive before STARTED, such as ON_CREATE, leave the observer registered so a
        // later event can record the time.
        boolean isAtLeast = lifecycleOwner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0;
        if (isAtLeast) {
            ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.startupTimes.secondary;
            if (!concurrentHashMap.containsKey("first_screen")) {
                concurrentHashMap.put("first_screen", Long.valueOf(System.currentTimeMillis()));
            }
            // Removing itself inside the callback limits the observer to a single write attempt.
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
    }
}
