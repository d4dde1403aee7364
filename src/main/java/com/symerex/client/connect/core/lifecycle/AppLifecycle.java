package com.symerex.client.connect.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.ClientUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import app.activitylaunch.RxSchedulers;
import app.connect.component.ConnectComponentImpl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Follows the app's activities: which one is current, whether the app is in the foreground, and
 * when the startup sequence has to run. Listeners hear every move between foreground and
 * background.
 */
public class AppLifecycle {

    public enum State {
        FOREGROUND, BACKGROUND
    }

    public final AppStartupSequence startupSequence;
    public final LifecycleSkipChecker skipChecker;
    public final SessionManager sessionManager;
    public final LocalBroadcastManager broadcastHub;
    public final RxSchedulers schedulers;
    public final OnResumeTaskHandler onResumeTaskHandler = new OnResumeTaskHandler(new ResumeActivityProvider(this));

    private final CopyOnWriteArrayList<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> current = new WeakReference<>(null);
    private State state = State.BACKGROUND;
    private int startedCount;
    private boolean launched;

    /** Registered on the Application; tracks every activity of the app. */
    public final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            current = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            current = new WeakReference<>(activity);
            if (!LifecycleSkipChecker.isLifecycleEnabled(activity)) return;
            startedCount++;
            if (startedCount == 1) {
                boolean fromLaunch = !launched;
                launched = true;
                state = State.FOREGROUND;
                for (LifecycleListener listener : listeners) listener.onForeground(fromLaunch, !fromLaunch);
                startSequence(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            current = new WeakReference<>(activity);
            onResumeTaskHandler.runPendingTasks();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!LifecycleSkipChecker.isLifecycleEnabled(activity) || startedCount == 0) return;
            startedCount--;
            if (startedCount == 0) {
                state = State.BACKGROUND;
                for (LifecycleListener listener : listeners) listener.onBackground(activity.isFinishing());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (current.get() == activity) current = new WeakReference<>(null);
        }
    };

    /** The same callbacks, under the name the start-up task registers them by. */
    public final Application.ActivityLifecycleCallbacks exceptionActivityHandler = callbacks;

    public AppLifecycle(AppStartupSequence startupSequence, LifecycleSkipChecker skipChecker,
                        SessionManager sessionManager, LocalBroadcastManager broadcastHub, RxSchedulers schedulers) {
        this.startupSequence = startupSequence;
        this.skipChecker = skipChecker;
        this.sessionManager = sessionManager;
        this.broadcastHub = broadcastHub;
        this.schedulers = schedulers;
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    public Activity currentActivity() {
        return current.get();
    }

    public Activity getActivity() {
        return current.get();
    }

    public State getState() {
        return state;
    }

    public boolean isInForeground() {
        return state == State.FOREGROUND;
    }

    /** True once the startup sequence has completed, until it is run again. */
    public boolean isStarted() {
        return startupSequence.state == AppStartupSequence.SequenceState.INITIALIZED;
    }

    public boolean isLoggedIn() {
        return ((ConnectComponentImpl) AppManager.appDependencies).getLoginController().isLoggedInOrLoggingIn();
    }

    /** The startup sequence, which stop() halts while it runs. */
    public AppStartupSequence getController() {
        return startupSequence;
    }

    public AppStartupSequence getObserver() {
        return startupSequence;
    }

    public void addListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public void register(LifecycleListener listener) {
        addListener(listener);
    }

    public void unregister(LifecycleListener listener) {
        removeListener(listener);
    }

    public void addObserver(LifecycleListener listener) {
        addListener(listener);
    }

    public void startSequence(Activity activity) {
        startupSequence.start(activity);
    }

    /** Forgets the last run and starts the sequence again from the activity. */
    public void retryStartup(Activity activity) {
        EventHub.getInstance().info("AppLifecycle", "Retrying startup");
        startupSequence.reset();
        startupSequence.start(activity);
    }

    /** Runs startup again from the current activity, e.g. after a forced logout. */
    public void triggerActivityOnResume() {
        Activity activity = current.get();
        if (activity != null) retryStartup(activity);
    }

    public void restart(Activity activity) {
        Activity target = activity != null ? activity : current.get();
        if (target != null) retryStartup(target);
    }

    /** Finishes the whole task of the activity and stops a startup still running. */
    public void finish(Activity activity) {
        startupSequence.stop();
        activity.finishAffinity();
    }

    public static void restart(AppLifecycle lifecycle, Activity activity, int unused) {
        lifecycle.restart(activity);
    }

    /** Leaves the app from its current activity. */
    public static void exitApp(AppLifecycle lifecycle) {
        Activity activity = lifecycle.getCurrentActivity();
        if (activity != null) AppManager.Companion.exitApp(activity);
    }

    /** Asks every screen to close; the app ends when they have. */
    public static void closeApp(AppLifecycle lifecycle) {
        lifecycle.startupSequence.stop();
        ClientUtils.sendCloseAppBroadcast();
    }

    /** Event 2 is a change of the app language: the activity is rebuilt with the new strings. */
    public static void handleActivityEvent(AppLifecycle lifecycle, Activity activity, int event) {
        if (event == 2 && activity == lifecycle.getCurrentActivity()) activity.recreate();
    }
}
