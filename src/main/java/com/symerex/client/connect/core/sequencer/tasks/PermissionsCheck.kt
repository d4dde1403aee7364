/*
 * Drives the runtime-permission flow in the sequencer and retries it across background and
 * foreground changes until the critical permissions are granted. execute hands one reused
 * PermissionCheckCallback to the PermissionManager and runs PermissionFlowAction on the main
 * thread. A success completes the task. A cancel registers a foreground listener, which on the
 * next foreground either completes the task and clears the don't-ask-again preference, or runs the
 * flow again after 300 ms. onFinished drops the listener, the pending timer and the manager's
 * dialog.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.LifecycleListener
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.PermissionFlowAction
import com.symerex.client.connect.core.util.PermissionManager
import java.util.concurrent.TimeUnit

private const val TAG = "PermissionsCheck"

class PermissionsCheck(
    context: Context,
    private val permissionManager: PermissionManager) : SequencerTask(context) {

    /**
     * Created once on the first execute and reused, so retries started by the foreground listener
     * report to the same callback.
     */
    private var permissionCallback: PermissionCheckCallback? = null
    private var subscription: rx.Subscription? = null

    inner class PermissionCheckCallback : PermissionManager.PermissionCallback {
        override fun onSuccess() {
            taskComplete()
        }

        override fun onCancel() {
            // The permission check was interrupted; check the permissions again once the app
            // returns to the foreground.
            EventHub.instance.debug(
                TAG,
                "Permission Check Interrupted! Register to AppLifecycle events!"
            )
            AppManager.lifecycle.register(appLifecycleListener)
        }
    }

    override fun execute() {
        // When this task first executes we have not already been given a permission callback
        // set it now.
        if (permissionCallback == null) {
            permissionCallback = PermissionCheckCallback()
        }

        val activity = AppManager.getCurrentActivity()
        with(permissionManager) {
            pendingCallback = permissionCallback
            // Both subscribeOn and observeOn use the main thread, so the flow action runs on the
            // UI thread with the current Activity; the subscription is not kept.
            rx.Completable.fromAction(PermissionFlowAction(this, activity))
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe()
        }
    }

    override fun isCompleted(): Boolean {
        // Below API 23 (M) there are no runtime permissions, so the task counts as complete
        // without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                PermissionManager.checkCriticalPermissions()
    }

    private val appLifecycleListener = object : LifecycleListener {
        override fun onForeground(fromLaunch: Boolean, isWarmStart: Boolean) {
            // Unregisters itself first, so each registration made by onCancel yields one
            // foreground re-check.
            AppManager.lifecycle.unregister(this)
            if (Build.VERSION.SDK_INT < 23 || PermissionManager.checkCriticalPermissions()) {
                val editor = AppPreferences.getInstance().prefsEditor
                // Clears the don't-ask-again mode once the permissions are in place; apply writes
                // asynchronously.
                editor.putBoolean("dont_ask_again_permission_mode", false)
                editor.apply()
                taskComplete()
            } else {
                // Delay the permission request by 300 ms so that an Activity is available
                // for the permission request.
                EventHub.instance.debug(
                    TAG,
                    "App Foreground - Delaying permission request for 300 ms to avoid empty/no Activity issue!"
                )
                // Cancels any timer left from an earlier foreground, so only one delayed request
                // is pending.
                subscription?.unsubscribe()
                subscription = rx.Observable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe { _: Long ->
                        EventHub.instance.debug(
                            TAG,
                            "permission check subscription triggered"
                        )
                        val activity = AppManager.getCurrentActivity()
                        with(permissionManager) {
                            pendingCallback = permissionCallback
                            rx.Completable.fromAction(PermissionFlowAction(this, activity))
                                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe()
                        }
                        subscription?.unsubscribe()
                    }
            }
        }

        override fun onBackground(appIsClosing: Boolean) {}
    }

    override fun onFinished() {
        // Releases the listener, the timer and the dialog reference held for retries.
        AppManager.lifecycle.unregister(appLifecycleListener)
        subscription?.unsubscribe()
        subscription = null
        permissionManager.permissionDialog = null
    }
}
