package com.symerex.client.connect.core.recording

import app.connect.actions.CompletionAction
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.dr.DisasterRecoveryManager
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.pcd.ScreenCarouselsMapper
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Class to handle refreshing of recordings. When policy refresh is used, the minimum time between refreshes is configured using the
 * manage_recordings_refresh_policy_sec property in client config; otherwise it is 1 minute.
 * If time between subsequent refreshes is not more than that time, or disaster recovery is active, no refresh call is made and a
 * completed Completable is returned.
 * Periodic polling uses the recordings_refresh_policy_sec property as its interval.
 */
class RefreshPolicyHandler(
    val recordingManager: RecordingManager,
    private val disasterRecoveryManager: DisasterRecoveryManager,
    private val clientConfig: ClientConfig,
    private val usePolicyRefresh: Boolean,
    val loginController: LoginController
) {
    var subscription: Disposable
    val lifecycleManager: SessionManager
    val refreshListener: CallbackDispatcher
    var lastRefreshTime = 0L
    var refreshing = false
    var sessionId: String
    var pollingSubscription: Disposable? = null
    var pollingObserver: Disposable? = null
    /** Offline mode setting; a quota downgrade skips the recordings resync while it is on. */
    val offlineMode get() = platform.AppConfig.getOfflineConfig()

    init {
        lifecycleManager = SessionManager.getInstance()
        sessionId = lifecycleManager.getSessionId()
        val lifecycleObserver = RecordingLifecycleObserver(this)
        refreshListener = CallbackDispatcher(this, 3)
        AppManager
            .lifecycle
            .addObserver(lifecycleObserver)
        subscription = RecordingManager.recordingChanges
            .subscribe(refreshListener)
    }

    /**
     * Refreshes recordings and also updates the series recording state if refreshSeries is set to true
     *
     * @param taskId the task id to use for series recording state updates
     * @param refreshSeries whether to update local series recording state
     * @return the refresh call, so components subscribing to this method must wait for completion
     * of the refresh call in order to access the latest series recording state.
     */
    fun refreshRecordings(taskId: String?, refreshSeries: Boolean): Completable {
        // lastRefreshTime starts at 0, so the first call always sees a huge gap and refreshes.
        val timeSinceLastRefresh: Long = TimeUtils.currentTimeMillis() - lastRefreshTime
        val refreshNeeded = if (usePolicyRefresh) {
            // The config value is in seconds; multiplying by 1000 compares it with milliseconds,
            // e.g. 300 gives a 300000 ms minimum gap. The gap must be strictly greater, so a
            // refresh exactly at the limit is skipped.
            timeSinceLastRefresh > clientConfig.getInt(
                MANAGE_RECORDINGS_POLICY_PROPERTY_KEY
            ) * 1000
        } else timeSinceLastRefresh > 60000L
        // Both a too-recent refresh and active disaster recovery yield an already completed
        // Completable, so callers cannot tell a skipped refresh from a finished one.
        return if (refreshNeeded && !disasterRecoveryManager.isInRecoveryMode) {
            // HTTP failures from the program load are translated into this client's error type
            // before reaching subscribers.
            val recordingLoader: Completable = RecordingManager.programLoader.startProgressiveLoad()
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
                .subscribeOn(Schedulers.io())
            var reminderLoader: Completable? = null
            if (refreshSeries) {
                reminderLoader = recordingManager.fetchSeriesRecordings(taskId)
            }
            // With refreshSeries true, the result completes only after both the recording load and
            // the series fetch finish, and fails if either fails.
            var result: Completable = recordingLoader
            if (reminderLoader != null) {
                result = result.mergeWith(reminderLoader)
            }
            // The timestamp is stamped on success or error, so a failed refresh still holds off
            // the next one for the full interval. Nothing here runs until the returned Completable
            // is subscribed.
            result.doOnTerminate {
                lastRefreshTime = TimeUtils.currentTimeMillis()
            }
        } else {
            EventHub.getInstance().debug(TAG, "Refresh wasn't needed, returning complete")
            // Returned when no refresh is needed.
            CompletableEmpty
                .INSTANCE
        }
    }

    /**
     * Each tick calls refreshRecordings, so the refresh-interval check can still suppress a tick
     * that arrives too soon after another refresh.
     */
    /** Drops the state of the logged-out user: the next refresh runs at once and polling stops. */
    fun clear() {
        lastRefreshTime = 0L
        pollingSubscription?.dispose()
        pollingSubscription = null
    }

    fun startPolling() {
        // Interval is in seconds and is used both as the initial delay and as the period, so the
        // first poll waits one full interval.
        val interval: Long = clientConfig.getInt(RECORDINGS_REFRESH_POLICY_PROPERTY_KEY).toLong()
        // The previous pollingSubscription is overwritten without being disposed, so calling this
        // twice leaves two pollers running.
        pollingSubscription =
            Observable.interval(interval, interval, TimeUnit.SECONDS).subscribeOn(
                Schedulers.newThread()
            ).subscribe(
                {
                    // The poll tick only starts the refresh and does not wait for it; refresh
                    // errors go to the carousel handler, not to RecordingsRefreshErrorHandler.
                    refreshRecordings(null, false).subscribeOn(
                        Schedulers.io()
                    ).subscribe(
                        CompletionAction(3),
                        ScreenCarouselsMapper.EMPTY_CAROUSELS_HANDLER)
                },
                RecordingsRefreshErrorHandler, Functions.EMPTY_ACTION
            )
    }

    /**
     * Receives errors from the interval stream itself, not from individual refresh calls.
     */
    private object RecordingsRefreshErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            EventHub.getInstance().error(
                TAG,
                "Error while starting polling to refresh recordings " + throwable.message
            )
        }
    }

    companion object {
        protected const val RECORDINGS_REFRESH_POLICY_PROPERTY_KEY =
            "recordings_refresh_policy_sec"
        protected const val MANAGE_RECORDINGS_POLICY_PROPERTY_KEY =
            "manage_recordings_refresh_policy_sec"
        private const val TAG = "RecordingsRefreshPolicyHandler"
    }
}
