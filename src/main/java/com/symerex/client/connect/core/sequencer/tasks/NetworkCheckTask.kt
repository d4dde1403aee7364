/*
 * Sequencer step that completes only once an internet check succeeds, and restarts into login when
 * the connection returns. execute registers a shared state listener, then takes one of four paths:
 * verify now, fail on airplane mode on non-TV devices, verify while the app is started, or poll
 * each second for a network. verifyInternetAccess either completes the task, triggers the resume
 * path, or shows the network alert. The alert's dismiss, retry and action callbacks, and
 * NetworkPollConsumer, all call back into this task.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.NetworkErrorDialogs
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.RestartableActivity
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.util.NetworkUtil
import app.connect.component.ConnectComponentImpl
import app.dialog.BaseAlertDialog
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import platform.AppConfig
import java.util.concurrent.TimeUnit

class NetworkCheckTask(context: Context?, val networkManager: NetworkManager, val authController: AuthController) : SequencerTask(context) {

    /**
     * Disposable for the once-a-second wait poll; execute disposes any earlier poll before
     * starting a new one, and NetworkPollConsumer disposes it when it stops polling.
     */
    var internetCheckTimer: Disposable? = null

    companion object {
        @JvmField
        val STATE_LISTENER = NetworkStateListener()

        @JvmStatic
        fun showNetworkAlert(task: NetworkCheckTask) {
            EventHub.getInstance().debug("Network", "Show Network Alert")
            if (AppConfig.features.loginRequired) {
                val isAnonymous = task.authController.isAnonymous()
                val buttonLabel = if (isAnonymous) R.string.continue_alert_button_title else -1
                NetworkErrorDialogs.showNetworkErrorWithActions(NetworkDismissRunnable(task), NetworkRetryRunnable(task), task::verifyInternetAccess, buttonLabel, fullScreen = true)
            } else {
                NetworkErrorDialogs.showNetworkError(task::verifyInternetAccess)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun verifyInternetAccess() {
        EventHub.getInstance().info("Network", "Verify internet access...")
        networkManager.fetchNetworkStatus().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(ConsumerSingleObserver(
                Consumer<Boolean> { it ->
                    EventHub.getInstance().info("Network", "Internet test result: $it")
                    if (it) {
                        val loginController = (AppManager.component as ConnectComponentImpl).loginController
                        // Success completes the task unless login is required, the app is started
                        // and no one is logged in or logging in; in that case the resume path is
                        // triggered and the task stays open.
                        if (!AppConfig.features.loginRequired || !AppManager.lifecycle.isStarted() || loginController.isLoggedInOrLoggingIn) {
                            this@NetworkCheckTask.taskComplete()
                        } else {
                            AppManager.lifecycle.triggerActivityOnResume()
                        }
                    } else {
                        NetworkCheckTask.showNetworkAlert(this@NetworkCheckTask)
                    }
                }, Consumer<Throwable> { t ->
                    InternetCheckErrorConsumer.instance.accept(t)
                    NetworkCheckTask.showNetworkAlert(this@NetworkCheckTask)
                }))
    }

    override fun execute() {
        networkManager.stateListeners.add(STATE_LISTENER)
        // initial check on registered listeners
        if (networkManager.connected) {
            STATE_LISTENER.onConnected()
        } else {
            STATE_LISTENER.onDisconnected()
        }

        // An available network is checked first, so the airplane branch runs only when no network
        // is seen, and the timer branch only when the app is also not started.
        if (networkManager.isNetworkAvailable()) {
            verifyInternetAccess()
        } else if (NetworkUtil.isAirplaneModeOn(AppManager.appContext) && !AppManager.isTv()) {
            EventHub.getInstance().info("Network", "Airplane mode enabled.")
            NetworkManager.showAirplaneModeError(context)
            taskError(Exception("airplane mode taskError"))
        } else if (!networkManager.isNetworkAvailable() && AppManager.lifecycle.isStarted()) {
            verifyInternetAccess()
        } else {
            EventHub.getInstance().info("Network", "Waiting on Network...")
            internetCheckTimer?.dispose()
            // The first tick comes after one second, on the computation scheduler.
            internetCheckTimer = io.reactivex.rxjava3.core.Observable.interval(1L, 1L, TimeUnit.SECONDS, io.reactivex.rxjava3.schedulers.Schedulers.computation()).subscribe(NetworkPollConsumer(this))
        }
    }

    /**
     * Always returns false; the only side effect is recording the current connection type as a
     * crash-report custom key.
     */
    override fun isCompleted(): Boolean {
        val network = NetworkUtil.getConnectionInfo(context).type.value
        Crashlytics.setCustomKey("network_type", network)
        return false
    }

    class NetworkStateListener : NetworkManager.StateListener {
        override fun onDisconnected() {
            EventHub.getInstance().debug("Network", "onInternetUnavailable()")
        }

        /**
         * Acts only while the app is started, the startup sequence is idle and no login is active
         * or in progress.
         */
        override fun onConnected() {
            EventHub.getInstance().debug("Network", "onInternetAvailable()")

            val loginController = (AppManager.component as ConnectComponentImpl).loginController
            val lifecycle = AppManager.lifecycle
            if (lifecycle.isStarted()) {
                val startupSequence = lifecycle.startupSequence
                if (!startupSequence.running && !loginController.isLoggedInOrLoggingIn) {
                    EventHub.getInstance().debug("Network", "Restart app to ensure login.")
                    val activity = lifecycle.currentActivity()
                    val restarted: Boolean
                    if (activity is RestartableActivity) {
                        startupSequence.reset()
                        BaseAlertDialog.clearPending()
                        activity.restart()
                        restarted = true
                    } else {
                        restarted = false
                    }
                    if (!restarted) {
                        // no restartable activity yet, so queue the restart for the next resume
                        val restartTask = Runnable { lifecycle.triggerActivityOnResume() }
                        val onResumeHandler = lifecycle.onResumeTaskHandler
                        EventHub.getInstance().debug("OnResumeTaskHandler", "Add task onResume")
                        onResumeHandler.pendingTasks.add(restartTask)
                        // An activity that is already resumed gets no further resume callback, so
                        // the queued tasks run now on the main thread, posted there when this runs
                        // on another thread.
                        val resumed = onResumeHandler.activityProvider.invoke()
                        if (resumed is ComponentActivity && resumed.lifecycle.currentState >= Lifecycle.State.RESUMED) {
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                onResumeHandler.runPendingTasks()
                            } else {
                                onResumeHandler.mainHandler.post { onResumeHandler.runPendingTasks() }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs errors from the internet check; the caller then shows the network alert.
     */
    class InternetCheckErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            EventHub.getInstance().debug("Network", "Error during internet check: $t")
        }

        companion object {
            @JvmField
            val instance = InternetCheckErrorConsumer()
        }
    }
}
