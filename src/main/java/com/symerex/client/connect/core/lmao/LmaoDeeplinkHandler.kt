/*
 * Interprets a deeplink's path as one of four commands, each matched against a string resource:
 * launch, kill, clear data or upload logs. handleDeeplink dispatches on the path. The launch path
 * (in a new environment) and the clear-data path log the user out first. Their logout callback
 * trims the cache, re-initialises dependencies when a main controller exists, and calls
 * launchTargetApp, which only broadcasts an intent. An empty path or an unmatched path is logged
 * as invalid.
 */
package com.symerex.client.connect.core.lmao

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.preference.PreferenceManager
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager

/**
 * Handles deeplinks that perform actions for the connect app.  This is used to handle actions sent in by the LMAO app.
 */
class LmaoDeeplinkHandler {

    /**
     * isNewEnv only affects the launch path: when true, the user is logged out and the cache
     * trimmed before the launch broadcast.
     */
    fun handleDeeplink(activity:Activity, data:Uri, isNewEnv:Boolean) {

        // Stays false for an empty path or one matching none of the four resources, which the
        // check at the end logs.
        var validUrl = false
        if (StringUtils.isNotEmpty(data.path)) {

            val path = data.path
            // The when below compares against these same four resource strings, so a path added
            // here also needs a branch there.
            validUrl = path == activity.getString(R.string.lmao_launch_target_app) ||
                path == activity.getString(R.string.lmao_kill_target_app) ||
                path == activity.getString(R.string.lmao_clear_target_app_cache) ||
                path == activity.getString(R.string.lmao_upload_logs)

            if (validUrl) {
                when (path) {
                    activity.getString(R.string.lmao_launch_target_app) -> {

                        // launchTargetApp runs inside the logout callback, so the broadcast goes
                        // out only after logout finishes and the cache is trimmed.
                        if (isNewEnv) {
                            (AppManager.appDependencies as ConnectComponentImpl).loginController
                                    .logUserOut {
                                        // Clear the cache except the preserved paths
                                        ClientUtils.deleteCacheFilesExcept(
                                                activity.applicationContext,
                                                Constants.preservedPaths
                                        )
                                        // just refresh dependencies if it's already been launched
                                        if (AppManager.mainController != null) {
                                            // Runs only when a main controller already exists;
                                            // otherwise dependencies are left untouched.
                                            AppManager.initDependencies()
                                        }
                                        launchTargetApp(activity)
                                    }
                        } else {
                            launchTargetApp(activity)
                        }

                    }
                    activity.getString(R.string.lmao_kill_target_app) -> {
                        EventHub.instance.verbose(TAG, "Killing application as it is launched from LMAO app")
                        // Ends this process at once; nothing after it in this branch runs.
                        Process.killProcess(Process.myPid())
                    }
                    // Order here: notify other modules, delete stored files, clear default
                    // preferences, clear the vending database, then log out, trim the cache and
                    // relaunch.
                    activity.getString(R.string.lmao_clear_target_app_cache) -> {
                        EventHub.instance.verbose(TAG, "Clearing app cache and killing application as it is launched from LMAO app")

                        // notify other modules that they must clear their cache
                        activity.sendBroadcast(Intent(activity.getString(R.string.lmao_clear_target_app_cache)))

                        // Clear the internal storage
                        for (file in activity.applicationContext.filesDir.listFiles()) {
                            // Deletes each top-level entry of the files directory; the result of
                            // each delete is not checked.
                            file.delete()
                        }

                        // Clear the SharedPreferences
                        PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).edit().clear().apply()

                        // Clear vending database
                        VendingManager.getInstance().clearDatabase(activity.applicationContext)

                        EventHub.instance.debug(TAG, "Log user out")

                        (AppManager.appDependencies as ConnectComponentImpl).loginController.logUserOut {
                            // Clear the cache except the preserved paths
                            ClientUtils.deleteCacheFilesExcept(
                                    activity.applicationContext,
                                    Constants.preservedPaths
                            )
                            // just refresh dependencies if it's already been launched
                            if (AppManager.mainController != null) {
                                AppManager.initDependencies()
                            }
                            // Unlike the launch path, clear-data always logs out before
                            // relaunching, whatever isNewEnv is.
                            launchTargetApp(activity)
                        }
                    }
                    activity.getString(R.string.lmao_upload_logs) -> {
                        // This path counts as valid but only shows a long toast; nothing is
                        // uploaded.
                        ToastHelper.showToast(activity, "File logs disabled! Set ConfigureLog4J.ENABLE_FILE to TRUE", ToastHelper.Duration.LONG)
                    }
                }
            }
        }

        if (!validUrl) {
            EventHub.instance.debug(TAG, "Invalid deeplinking URL: $data")
        }
    }

    companion object {
        private const val TAG = "a"

        /**
         * Starts nothing itself: it broadcasts an intent whose action is the launch resource
         * string, for other modules to act on.
         */
        fun launchTargetApp(activity: Activity) {
            EventHub.instance.verbose(TAG, "Starting application from LMAO app")
            // notify other modules that the target app is to be launched
            activity.sendBroadcast(Intent(activity.getString(R.string.lmao_launch_target_app)))
        }
    }
}
