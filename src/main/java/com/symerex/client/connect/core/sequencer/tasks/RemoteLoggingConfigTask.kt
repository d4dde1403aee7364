/*
 * Loads the remote logging configuration for this device at startup, passing the device model, id,
 * OS version, model name and user agent to RemoteLoggingConfigLoader. A load failure is logged and
 * reported, then swallowed so that RecordingTaskRunnable still runs, and TaskRunnable is
 * subscribed as the completion action. The task counts as already completed when offline.
 */
package com.symerex.client.connect.core.sequencer.tasks

import app.connect.actions.RemoteLoggingConfigLoader
import android.content.Context
import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.recording.RecordingTaskRunnable
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.util.DeviceUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.functions.Functions

class RemoteLoggingConfigTask(context: Context) : SequencerTask(context) {
    val remoteLoggingManager = RemoteLoggingManager

    override fun execute() {
        val coreApi = AppManager.component.getMobiRestConnector().coreServices
        val deviceModel = AppManager.getDeviceModel()
        val deviceId = DeviceUtils.getDeviceId(context)
        val androidVersion = Build.VERSION.RELEASE
        val deviceName = Build.MODEL
        val userAgent = DeviceUtils.getUserAgent(context)

        val loadRemoteLoggingConfigSingle = RemoteLoggingConfigLoader(
            context,
            coreApi,
            deviceModel,
            deviceId,
            androidVersion,
            deviceName,
            userAgent
        )

        // defer builds the load lazily at subscribe time. Because onErrorComplete follows
        // doOnError, a config failure is logged once and the chain moves on to the recording step.
        // Only an error from that later step reaches ERROR_CONSUMER.
        Completable.defer(loadRemoteLoggingConfigSingle)
            .doOnError(RemoteLoggingErrorHandler.instance)
            .onErrorComplete()
            .andThen(Completable.fromAction(RecordingTaskRunnable(1, this, deviceModel)))
            .subscribe(
                TaskRunnable(this, 0),
                Functions.ERROR_CONSUMER
            ) // Nothing to do on error
    }

    override fun isCompleted() = !AppManager.component.networkManager.isNetworkAvailable()

    /**
     * A single shared instance logs the failure to EventHub under Startup Sequence and forwards it
     * to DeviceUtils.reportError.
     */
    class RemoteLoggingErrorHandler : Consumer<Throwable> {
        @Throws(Throwable::class)
        override fun accept(throwable: Throwable) {
            val error = "Could not load remote logging config due to taskError: $throwable"
            EventHub.getInstance().error("Startup Sequence", error)
            DeviceUtils.reportError(throwable)
        }

        companion object {
            val instance = RemoteLoggingErrorHandler()
        }
    }
}
