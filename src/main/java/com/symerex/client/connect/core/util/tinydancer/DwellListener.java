/*
 * Works out whether the app is in the foreground from activity resume and pause callbacks.
 * Background checks are posted to a main-thread handler. Moving between activities pauses one and
 * resumes the next within 600 ms, so listeners hear nothing.
 */
package com.symerex.client.connect.core.util.tinydancer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app comes to the foreground, and when it went to the background: a
 * short delay after an activity paused, if no activity resumed in between.
 */
public final class DwellListener implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static DwellListener instance;
    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop runs;
     * each loop sees the list as it was when it began.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean foreground;
    /**
     * Starts true, and foreground starts false, so the first resume reports foreground.
     */
    private boolean paused = true;

    /**
     * Both flags are checked again because a resume may have run after this check was posted.
     * Setting foreground to false stops a later check from notifying twice.
     */
    private final Runnable backgroundCheck = () -> {
        if (foreground && paused) {
            foreground = false;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    };

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before foreground is set, so only a resume from the background notifies.
        boolean wasBackground = !foreground;
        foreground = true;
        handler.removeCallbacks(backgroundCheck);
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        // Removing first keeps at most one pending check, so each pause restarts the delay. For
        // example, a pause at 0 ms and a resume at 300 ms remove the check, and no background is
        // reported.
        handler.removeCallbacks(backgroundCheck);
        handler.postDelayed(backgroundCheck, 600L);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
