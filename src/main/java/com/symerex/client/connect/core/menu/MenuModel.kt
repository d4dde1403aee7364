/*
 * Keeps a subclass's menu in step with client config changes and recording quota changes. Each
 * subscribe method first drops any earlier subscription, so repeated calls leave one live stream,
 * then calls refreshMenuItems under a lock on the model when an event arrives, so refreshes from
 * the two streams never overlap. Config events refresh only when they carry true, while every
 * quota event refreshes. An error on either stream is logged and ends that subscription.
 * isDvrSupported lets subclasses check the recordings flag together with the quota.
 */
package com.symerex.client.connect.core.menu

import hu.akarnokd.rxjava3.interop.RxJavaInterop
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import io.reactivex.rxjava3.internal.functions.Functions
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.disposables.Disposable
import rx.schedulers.Schedulers
import rx.Subscription

/**
 * Base model for the client's menu. Refreshes the menu items when the client config or the
 * recording quota changes.
 * @constructor Creates the model with a ClientConfig and RecordingManager.
 */
abstract class MenuModel(
    val clientConfig: ClientConfig = (AppManager.appDependencies as ConnectComponentImpl).clientConfig,
    val recordingManager: RecordingManager = (AppManager.appDependencies as ConnectComponentImpl).recordingManager
) {

    //observables
    var configChangeDisposable: Disposable? = null
    var quotaChangeSubscription: Subscription? = null

    fun isDvrSupported(): Boolean {
        // Both conditions must hold: with the flag on but a ZERO quota, the result is false.
        val isDvrSupported = FeatureFlags.enableRecordings && recordingManager.quotaType != QuotaType.ZERO

        EventHub.getInstance().debug(TAG, "isDvrEnabled? $isDvrSupported")
        return isDvrSupported
    }

    /**
     * Implementations are entered while holding the model's lock, so they run one at a time.
     */
    abstract fun refreshMenuItems()

    /**
     * Subscribe to client config changes
     */
    fun subscribeToClientConfigChange() {
        if (configChangeDisposable != null) {
            configChangeDisposable!!.dispose()
        }
        configChangeDisposable = clientConfig.changeSubject
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe({ todayChanged ->
                if (todayChanged) {
                    EventHub.getInstance().debug(
                            TAG, "Client config changed, attempting to update menu"
                    )
                    // A false event is ignored and leaves the menu as it is.
                    synchronized(this) { refreshMenuItems() }
                }
            }, {
                EventHub.getInstance().error(
                        TAG, "Error on config change: $it"
                )
            }, Functions.EMPTY_ACTION)
    }

    /**
     * Subscribe to recording quota changes
     */
    fun subscribeToRecordingQuotaChanges() {
        if (quotaChangeSubscription != null) {
            quotaChangeSubscription!!.unsubscribe()
        }
        // The RxJava 3 stream is bridged to RxJava 1 with a BUFFER strategy, so quota events that
        // arrive faster than refreshes finish are queued rather than dropped, and they are handled
        // on the RxJava 1 io scheduler.
        quotaChangeSubscription = RxJavaInterop.toV1Observable(recordingManager.recordingChanges, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.io())
                .subscribe({ quotaChange ->
                    EventHub.getInstance().debug(
                            TAG, "Quota Change: $quotaChange"
                    )
                    synchronized(this) { refreshMenuItems() }
                }, {
                    EventHub.getInstance().error(
                            TAG, "Error on quota change: $it"
                    )
                })
    }

    companion object {
        private const val TAG = "MenuModel"

        /** Error handler of the menu's streams: the error is logged. */
        @JvmStatic
        fun handleError(error: Throwable) {
            EventHub.getInstance().error(TAG, "Error: $error")
        }
    }
}
