/*
 * Starts a location check for the sequencer unless a refresh is already running, and listens for
 * location provider changes. execute registers a foreground listener and registers
 * LocationDetectionManager.gpsSwitchStateReceiver for provider-change broadcasts. It sets the
 * shared poll interval from an override or the client config, sets the shared refreshRunning flag,
 * and asks the location checker for a LOCATION_DETECTION check with a LocationCheckCallback.
 * isCompleted returns true on every call, but when location services are off it first calls the
 * detection override check. onFinished unregisters the foreground listener.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.LifecycleListener
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides

class LocationDetectionTask(
    context: Context,
    private val locationDetectionManager: LocationDetectionManager,
    deviceInfo: DeviceInfo
) : SequencerTask(context) {

    override fun execute() {
        AppManager.lifecycle.register(lifecycleListener)
        // refreshRunning is set to true below before the check starts, so a later execute while it
        // stays true skips all setup, including the receiver registration.
        if (!LocationDetectionManager.refreshRunning) {
            EventHub.instance.debug(
                "LocationCheck",
                "Detecting User location"
            )
            val locationChecker = (AppManager.appDependencies as ConnectComponentImpl).locationChecker
            val prefs = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
            val pollTime = prefs.getInt("location_poll_interval")
            // Register broadcast receiver
            val ctx = AppManager.appContext
            // When appContext is null, no receiver is registered, but the poll interval and the
            // check still go ahead.
            if (ctx != null) {
                val gpsSwitchStateIntentFilter = IntentFilter().apply {
                    addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
                    addAction(Intent.ACTION_PROVIDER_CHANGED)
                }
                ctx.registerReceiver(
                    LocationDetectionManager.gpsSwitchStateReceiver,
                    gpsSwitchStateIntentFilter
                )
            }

            val lmaoDebugTime = FeatureOverrides.LocationConfig.checkLocationPollTime()
            // A non-empty override sets the poll interval. Otherwise the configured poll interval
            // is used.
            if (StringUtils.isNotEmpty(lmaoDebugTime)) {
                FeatureOverrides.LocationConfig.checkLocationPollTime()
                // A non-numeric override falls back to the config value: "30" gives 30, while
                // "abc" gives pollTime.
                LocationDetectionManager.pollInterval = lmaoDebugTime.toString().toIntOrNull() ?: pollTime
                EventHub.instance.debug(
                    "LocationDetectionManager",
                    "LMAO Override Poll Time set! ${LocationDetectionManager.pollInterval}"
                )
            } else {
                LocationDetectionManager.pollInterval = pollTime
            }

            val callback = LocationCheckCallback(locationChecker, this)
            val locationMode = LocationChecker.LOCATION_MODE.LOCATION_DETECTION
            LocationDetectionManager.refreshRunning = true
            (AppManager.appDependencies as ConnectComponentImpl).locationChecker.checkUserLocation(
                AppManager.getCurrentActivity(),
                callback,
                locationMode
            )
        }
    }

    override fun isCompleted(): Boolean {
        // Casts context to AppManager, so this task must be built with the application object as
        // its context or this line throws.
        with(context as AppManager) {
            if (!androidx.core.location.LocationManagerCompat.isLocationEnabled(getSystemService(android.content.Context.LOCATION_SERVICE) as android.location.LocationManager)) {
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
            }
            return true
        }
    }

    private val lifecycleListener = object : LifecycleListener {
        override fun onForeground(fromLaunch: Boolean, isWarmStart: Boolean) {
            // Re-check completion when the app returns to the foreground.
            isCompleted()
        }

        override fun onBackground(appIsClosing: Boolean) {}
    }

    override fun onFinished() {
        super.onFinished()
        AppManager.lifecycle.unregister(lifecycleListener)
    }
}
