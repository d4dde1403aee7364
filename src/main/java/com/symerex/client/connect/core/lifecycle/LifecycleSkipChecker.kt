package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.DeviceInfo

/**
 * Determines whether the app lifecycle should be bypassed for a given activity that declares
 * `skipLifeCycle = true` in its activity metadata.
 */
class LifecycleSkipChecker(val deviceInfo: DeviceInfo) {
    companion object {
        /**
         * Returns `true` when the full application lifecycle should run for [activity], or `false` when the
         * activity explicitly opts out via `android:meta-data skipLifeCycle=true`.
         */
        @JvmStatic
        fun isLifecycleEnabled(activity: Activity): Boolean {
            // Defaults to true, so the lifecycle runs unless the metadata explicitly sets
            // skipLifeCycle to true.
            var skipAppLifeCycle = true
            try {
                val pm = activity.packageManager
                val info: ActivityInfo = pm.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
                val metaData = info.metaData
                if (metaData != null) {
                    // A missing key reads as false, which keeps the lifecycle enabled.
                    skipAppLifeCycle = !metaData.getBoolean("skipLifeCycle")
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // On lookup failure the lifecycle stays enabled and the failure is only logged.
                EventHub.getInstance().debug("LifecycleSkipChecker", "failed to get packagemanager for activity : {} with exception {}", activity, e)
            }
            return skipAppLifeCycle
        }
    }
}
