package com.symerex.client.connect.core.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.ActionAdapter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycleObserver
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.tasks.LocationDetectionTask
import java.util.concurrent.TimeUnit
import rx.schedulers.Schedulers

object LocationDetectionManager {

    const val TAG = "LocationDetectionManager"

    private var timerSubscription: rx.Subscription? = null

    @JvmField
    var refreshRunning = false

    //seconds
    var pollInterval =
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getInt(
            "location_poll_interval"
        )

    // Broadcast receiver that listens to Location Service State change to trigger silent Location detection if needed
    val gpsSwitchStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION == intent.action) {
                //Make sure "Location Enabled" - Location provider availability
                val checker =
                    (AppManager.appDependencies as ConnectComponentImpl).locationChecker
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager;
                val isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (!isGpsOn && !checker.isChecking) {
                    EventHub.instance.debug(TAG, "Location Service Turned OFF! Showing interactive UI.")

                    // Show a popup menu driven by user
                    checker.pendingSingleFix = true
                    // Clearing current Location subscription first, so a new one will start
                    resetLocationSubscription()
                    triggerSilentLocationDetection()
                }
            }
        }
    }

    init {
        // Listens for App going in background / foreground to manage Location check subscription
        AppManager.lifecycle.addListener(AppLifecycleListener())
    }

    /**
     * Sequential Location refresh mechanism is guarded by 2 flags: [refreshRunning] and [timerSubscription].
     * Both are reset here, and the checker's subscriptions are cleared with [LocationChecker.clearLocationSubscriptions].
     */
    fun resetLocationSubscription() {
        EventHub.instance.debug(TAG, "Resetting old Location subscription and flags")
        refreshRunning = false

        timerSubscription?.unsubscribe()
        timerSubscription = null

        val locationChecker =
            (AppManager.appDependencies as ConnectComponentImpl).locationChecker
        locationChecker.clearLocationSubscriptions();
    }

    fun triggerSilentLocationDetection() {
        EventHub.instance.debug(TAG, "Trigger Silent User Location detection")
        val checker = (AppManager.appDependencies as ConnectComponentImpl).locationChecker
        refreshRunning = true
        checker.checkUserLocation(
            AppManager.getCurrentActivity(),
            LocationCallback(checker),
            LocationChecker.LOCATION_MODE.LOCATION_DETECTION
        )
    }

    fun triggerLocationRefreshTimer() {
        if (refreshRunning) {
            EventHub.instance.debug(
                TAG,
                "LocationRefreshTimerTask is already running! skipping new trigger"
            )
            return
        } else {
            //just to make sure there is no subscription left over by any slower code flow
            resetLocationSubscription()
        }

        EventHub.instance.debug(
            TAG,
            "Location Refresh Timer task set with $pollInterval time. Force?false"
        )

        //Only run location get on background thread, every poll interval seconds
        timerSubscription =
            rx.Observable.interval(pollInterval.toLong(), pollInterval.toLong(), TimeUnit.SECONDS, Schedulers.computation())
                .doOnNext(ActionAdapter({
                    //First event comes after one poll interval, then every poll interval
                    EventHub.instance.debug(TAG, "Location poll task Triggered!")
                    triggerSilentLocationDetection()
                }, 2))
                // Change flag to false when task completed, so Timer could start again later
                .doAfterTerminate(DmaFlagEnabler())
                .doOnTerminate(IndexedFlagAction(0))
                .subscribe()
    }

    /** Stops location detection, as when the app goes to the background: polling, the checker's subscriptions and the GPS state receiver. */
    fun stopDetection() {
        resetLocationSubscription()
        unregisterGpsReceiver()
    }

    fun unregisterGpsReceiver() {
        if (AppManager.appContext != null) {
            try {
                AppManager.appContext.unregisterReceiver(gpsSwitchStateReceiver)
            } catch (ie: IllegalArgumentException) {
                //The receiver may already be unregistered
                EventHub.instance.debug(
                    TAG,
                    "Location Service State Receiver is already unregistered"
                )
            }
        }
    }

    class AppLifecycleListener : AppLifecycleObserver {

        override fun onForeground(runFromBegin: Boolean, appOpened: Boolean) {
            val locationDetectionTask = LocationDetectionTask(
                AppManager.appContext,
                LocationDetectionManager,
                (AppManager.appDependencies as ConnectComponentImpl).dataCache
            )
            locationDetectionTask.isCompleted
        }

        override fun onBackground(startOver: Boolean) {
            //Sequential task is cancelled
            resetLocationSubscription()
            unregisterGpsReceiver()
        }
    }

    /**
     * Ends a silent detection: a fix or a final failure clears [refreshRunning]. Being silent, it
     * allows no fallback to the settings check.
     */
    class LocationCallback(private val checker: LocationChecker) : LocationChecker.LocationCallback {
        override fun isFallbackAllowed(): Boolean = false

        override fun onSuccess() {
            refreshRunning = false
        }

        override fun onFailure(isFinalFailure: Boolean) {
            if (isFinalFailure) {
                EventHub.instance.debug(TAG, "Silent location detection failed")
                refreshRunning = false
            }
        }
    }
}
