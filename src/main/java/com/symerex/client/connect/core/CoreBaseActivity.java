/*
 * Base activity that connects each screen to the app's shared alert stream, local refresh
 * broadcasts, screen-view logging and the startup sequence. onCreate builds the delegate and
 * registers its refresh receiver, which onDestroy unregisters. onResume replaces the delegate's
 * alert subscriber and logs the screen, and onPause drops that subscriber, so the activity is
 * subscribed to AlertManager only between resume and pause. Subclasses supply refreshUI,
 * logScreenView(String) and the error callback. Startup and language-change subscriptions are kept
 * in fields, and each subscribe method is paired with an unsubscribe method that clears its field.
 */
package com.symerex.client.connect.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AlertManager;
import app.dialog.BaseAlertDialog;
import app.dialog.ErrorAlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.connect.component.ConnectComponentImpl;

import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.PermissionManager;

import io.reactivex.rxjava3.disposables.Disposable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Base activity. It handles alerts, UI refresh broadcasts, screen logging
 * and subscriptions to the startup sequence.
 */
public abstract class CoreBaseActivity extends AppCompatActivity implements ActivityEventHandler {

    public static final String TAG = "l";

    /**
     * Created in onCreate; every lifecycle and result method below dereferences it, so none of
     * them may run before onCreate.
     */
    private CoreActivityDelegate mActivityDelegate;
    protected Handler mHandler;

    private Subscription mSubscription;
    private Disposable mLanguageChangedDisposable;

    /**
     * Empty means unset, and getScreenName then falls back to the class's simple name; must not be
     * null, since getScreenName calls isEmpty on it.
     */
    public String screenName = "";

    /**
     * When true, logScreenView() returns without logging, including the call made in onResume;
     * direct logScreenView(String) calls are not affected.
     */
    public boolean mDisableAutomaticScreenLogging = false;

    /********************************************************
     * ActivityEventHandler Implementation
     ********************************************************/

    @Override
    public final void onRefreshAction(String subscriptionId) {
        // Final, so subclasses handle refresh broadcasts only through refreshUI.
        refreshUI(subscriptionId);
    }

    public abstract void refreshUI(String subscriptionId);

    @Override
    public void onAlert(BaseAlertDialog alert) {
        // Error alerts are handled with the subclass's error callback; every other alert shows
        // itself on this activity.
        if (alert instanceof ErrorAlertDialog) {
            AlertManager.getInstance();
            ((ErrorAlertDialog) alert).handleError(this, getOnErrorListener());
        } else {
            AlertManager.getInstance();
            alert.show(this);
        }
    }

    /********************************************************
     * Life cycle methods
     ********************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The delegate must exist before the receiver registration below, which takes both the
        // context and the receiver from it.
        mActivityDelegate = new CoreActivityDelegate(this);
        mHandler = new Handler(getMainLooper());

        // Listen for subscription changes and UI refresh requests
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.symerex.vending.SUBSCRIPTION_CHANGED");
        filter.addAction("com.symerex.mobiconnect.REFRESH_UI");
        LocalBroadcastManager.getInstance(mActivityDelegate.getActivity()).registerReceiver(mActivityDelegate.refreshReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Subscriber alertSubscriber = mActivityDelegate.getDialogManager();
        if (alertSubscriber != null) {
            // Drop any subscriber left from an earlier resume so AlertManager never holds two for
            // this activity; onPause normally has already done this.
            alertSubscriber.unsubscribe();
        }
        mActivityDelegate.setDialogManager(null);
        mActivityDelegate.setDialogManager(new AlertSubscriber(mActivityDelegate));
        AlertManager.getInstance().subscribe(mActivityDelegate.getDialogManager());
        // Automatic screen-view logging on each resume, suppressed by
        // mDisableAutomaticScreenLogging.
        mActivityDelegate.getCoreActivity().logScreenView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Subscriber alertSubscriber = mActivityDelegate.getDialogManager();
        if (alertSubscriber != null) {
            alertSubscriber.unsubscribe();
        }
        mActivityDelegate.setDialogManager(null);
    }

    @Override
    public void onDestroy() {
        try {
            // A failing unregister is logged as a warning, so destruction still reaches
            // super.onDestroy.
            LocalBroadcastManager.getInstance(mActivityDelegate.getActivity()).unregisterReceiver(mActivityDelegate.refreshReceiver);
        } catch (IllegalArgumentException e) {
            EventHub.getInstance().warn(mActivityDelegate.getLogTag(), "RefreshReceiver is already unregistered");
        }
        BaseAlertDialog.clearPending();
        super.onDestroy();
    }

    public String getScreenName() {
        // For example, with screenName "" in a subclass named HomeActivity this returns
        // "HomeActivity".
        return this.screenName.isEmpty() ? this.getClass().getSimpleName() : this.screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public abstract void logScreenView(String screenName);

    @Override
    public void logScreenView() {
        if(mDisableAutomaticScreenLogging){
            return;
        }
        logScreenView(getScreenName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mActivityDelegate.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void subscribeToStartupSequence(StartupStep step) {
        // Call back at the provided startup step
        mSubscription = AppManager.getStartupObservable().subscribe(stepObserver -> {
            // One-shot: the first emission runs the step and then drops the subscription; an error
            // also drops it, without running the step.
            step.proceed();
            unSubscribeToStartupSequence();
        }, throwable -> {
            // error handling
            EventHub.getInstance().error(TAG, "this is an activity subscribing to on error(), message {}", throwable.getMessage());
            unSubscribeToStartupSequence();
        });
    }

    /**
     * The startup sequence reached the step an activity waited for: the step goes on and the
     * one-shot subscription is dropped.
     */
    public static void onStartupSequenceSucceeded(CoreBaseActivity activity, StartupStep step) {
        step.proceed();
        activity.unSubscribeToStartupSequence();
    }

    public void unSubscribeToStartupSequence() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    public abstract ErrorAlertDialog.ErrorCallback getOnErrorListener();

    public void subscribeToDictionaryLanguageChangedObservable() {
        // TV builds never observe language changes; otherwise any previous disposable is disposed
        // first, so repeated calls keep a single observer.
        if (AppManager.isTv()) {
            return;
        }
        unsubscribeToDictionaryLanguageChangedObservable();
        // Observe dictionary language changes
        mLanguageChangedDisposable =
                ((ConnectComponentImpl) AppManager.component).getNetworkConfig().loadedSubject.subscribe(
                        refreshDialogueResource -> {
                             // Each emission passes this activity to the app lifecycle handler.
                             AppLifecycle.handleActivityEvent(AppManager.lifecycle, this, 2);
                        }
                );
    }

    public void unsubscribeToDictionaryLanguageChangedObservable() {
        // Only a live disposable is disposed and cleared; an already-disposed one stays in the
        // field.
        if (mLanguageChangedDisposable != null && !mLanguageChangedDisposable.isDisposed()) {
            mLanguageChangedDisposable.dispose();
            mLanguageChangedDisposable = null;
        }
    }
}
