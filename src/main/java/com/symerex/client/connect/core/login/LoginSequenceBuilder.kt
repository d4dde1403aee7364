/*
 * Assembles the post-authentication login sequence and exposes it as a Single<Boolean>.
 * createSequence builds one ordered group of tasks and a second group, and concatenates them so
 * the second starts only after the first completes. build first disposes any earlier run held in
 * the companion's shared disposable, then wraps the new sequence. On success the wrapper
 * broadcasts a UI refresh intent and emits true. enableBackgroundVending must be called before
 * build for its value to reach the AuthenticatedSwitchTask.
 */
package com.symerex.client.connect.core.login

import transformers.DefaultTaskTransformer
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.login.tasks.InitializeRecordingManager
import com.symerex.client.connect.core.login.tasks.LiteUXModeCheckTask
import com.symerex.client.connect.core.login.tasks.OOHModeCheckTask
import com.symerex.client.connect.core.login.tasks.SuspendAccountCheckTask
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.sequencer.task.Sequence
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.sequencer.task.TaskSequence
import com.symerex.client.connect.core.sequencer.tasks.AnalyticsContextTask
import com.symerex.client.connect.core.sequencer.tasks.AppLaunchTask
import com.symerex.client.connect.core.sequencer.tasks.AuthenticatedSwitchTask
import com.symerex.client.connect.core.sequencer.tasks.DatabaseResetTask
import com.symerex.client.connect.core.sequencer.tasks.DeviceCheckTask
import com.symerex.client.connect.core.sequencer.tasks.DmaTask
import com.symerex.client.connect.core.sequencer.tasks.EulaAcceptanceTask
import com.symerex.client.connect.core.sequencer.tasks.InitMediaTask
import com.symerex.client.connect.core.sequencer.tasks.PersonalizationTask
import com.symerex.client.connect.core.sequencer.tasks.RemoteLoggingConfigTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.vending.VendingManager
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.internal.operators.single.SingleCreate

internal class LoginSequenceBuilder {
    /**
     * Read only when createSequence constructs AuthenticatedSwitchTask, and defaults to false.
     */
    private var enableBackgroundVending: Boolean = false

    private fun createSequence(context: Context): Completable {
        // Dependencies are looked up again on every build. The cast fails if the app dependencies
        // are not a ConnectComponentImpl.
        val connectComponent = AppManager.appDependencies as ConnectComponentImpl
        val profileManager = connectComponent.profileManager
        val serviceLayerSettings = connectComponent.appDependencies.appRefreshPolicyHandler.get()
        val authController = connectComponent.getAuthController()
        val config = connectComponent.getClientConfig()

        // This list is handed to SequentialTaskSequence, so the order of the add calls below is
        // the order that sequence receives.
        val sequence = ArrayList<SequencerTask>()
        val remoteLoggingManager = RemoteLoggingManager
        sequence.add(
            RemoteLoggingConfigTask(
                context
            )
        )
        sequence.add(
            LiteUXModeCheckTask(
                context,
                profileManager,
                connectComponent.dataCache
            )
        )
        sequence.add(
            OOHModeCheckTask(
                context, profileManager, authController, config
            )
        )
        sequence.add(
            DmaTask(
                context, connectComponent.locationProvider
            )
        )
        sequence.add(
            AppLaunchTask(
                connectComponent.getIpChecker(), profileManager, context
            )
        )
        sequence.add(
            DatabaseResetTask(
                context
            )
        )
        sequence.add(
            AuthenticatedSwitchTask(
                enableBackgroundVending,
                authController,
                profileManager,
                VendingManager.getInstance(),
                connectComponent.getNetworkConfig(),
                context
            )
        )

        // One transformer instance is shared by both task groups.
        val eventLogger = DefaultTaskTransformer()

        val list = ArrayList<TaskSequence>()
        list.add(Sequence.SequentialTaskSequence(sequence, eventLogger))

        // This group is the second element of the concat list, so it is subscribed only after the
        // first group completes. If the first group fails, this group never starts.
        list.add(
            Sequence.ParallelTaskSequence(
                listOf(
                    SuspendAccountCheckTask(
                        context,
                        profileManager
                    ),
                    InitializeRecordingManager(
                        RecordingManager,
                        authController,
                        profileManager,
                        serviceLayerSettings,
                        AppPreferences.getInstance(),
                        context
                    ),
                    EulaAcceptanceTask(
                        profileManager,
                        AppPreferences.getInstance(),
                        context
                    ),
                    DeviceCheckTask(
                        DeviceManagerHelper.SequenceType.LOGIN,
                        connectComponent.appDependencies.deviceManagerHelperProvider.get(),
                        context
                    ),
                    InitMediaTask(
                        context,
                        profileManager,
                        AppPreferences.getInstance(),
                        connectComponent.pcdManager,
                        connectComponent.dataCache,
                        AppManager.appInfo
                    ),
                    PersonalizationTask(
                        connectComponent.prefsModelProxy,
                        context
                    ),
                    AnalyticsContextTask(context)
                ),
                eventLogger
            )
        )

        // Completable.concat subscribes to each group in turn. The first error ends the chain and
        // is delivered to the error callback in build.
        return Completable.concat(list.map { it.toRxJava3Completable() })
    }

    fun build(context: Context): Single<Boolean> {
        // Disposes a still-running earlier sequence before creating the new one. The earlier
        // Single then receives neither success nor error.
        unsubscribeSequenceSubscription()
        return build(createSequence(context), context)
    }

    /**
     * Returns this so it can be chained before build().
     */
    fun enableBackgroundVending(enabled: Boolean): LoginSequenceBuilder {
        this.enableBackgroundVending = enabled
        return this
    }

    companion object {

        private const val TAG = "LoginSequenceBuilder"
        /**
         * Lives in the companion, so it is shared by every builder instance. It holds only the
         * most recent run's subscription, and each new subscribe overwrites it.
         */
        private var sequenceDisposable: Disposable? = null

        private fun build(
            completable: Completable,
            context: Context
        ): Single<Boolean> {
            // The sequence is subscribed only when the returned Single is subscribed, and each
            // subscription starts another run. Disposing the Single does not dispose the sequence
            // subscription; the callbacks check isDisposed instead.
            return SingleCreate(SingleOnSubscribe<Boolean> { emitter ->
                sequenceDisposable = completable.subscribe(Action {
                    EventHub.getInstance()
                        .info(TAG, "sLoginSeqComplete.set: {}", true)

                    // The refresh broadcast is sent whether or not the subscriber is still there,
                    // because it comes before the isDisposed check.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.symerex.mobiconnect.REFRESH_UI"))
                    EventHub.getInstance().info(TAG, "REFRESH_UI complete")

                    if (!emitter.isDisposed) {
                        EventHub.getInstance()
                            .info(TAG, "post auth login sequence complete, calling subscriber")
                        emitter.onSuccess(true)
                    } else {
                        EventHub.getInstance().info(
                            TAG,
                            "post auth login sequence complete, but subscriber is unsubscribed"
                        )
                    }
                    // Clears the shared reference after a successful run; the error path below
                    // does not call this.
                    unsubscribeSequenceSubscription()
                }) { throwable ->
                    EventHub.getInstance()
                        .error(TAG, "Login sequence error occurred {}", throwable)
                    // If the subscriber has already disposed, the error is only logged.
                    if (!emitter.isDisposed) {
                        emitter.onError(throwable)
                    }
                }
            })
        }

        /**
         * Disposes and nulls the field only while it is still active. A reference that is already
         * disposed stays in place until the next subscribe overwrites it.
         */
        private fun unsubscribeSequenceSubscription() {
            if (sequenceDisposable != null && !sequenceDisposable!!.isDisposed) {
                sequenceDisposable!!.dispose()
                sequenceDisposable = null
            }
        }
    }
}
