/*
 * Requests a PCD backup from the core services and passes it to a PCDBackupSaver built with the
 * PCD store, without holding the sequencer until the network result arrives. execute sets the
 * companion flag and builds the request from device and locale data. It runs the request on the io
 * scheduler, maps the response through the saver, and sends success or failure to the two logging
 * handlers. It then reports the task complete straight away.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Build
import com.google.gson.JsonObject
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.pcd.PCDBackupSaver
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.util.DeviceUtils
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.operators.single.SingleMap

private const val TAG = "LoadPCDBackupTask"

class LoadPcdBackupTask(
    context: Context,
    sharedPrefsManager: AppPreferences
) : SequencerTask(context) {

    companion object {
        /**
         * Shared across all instances for the process lifetime, so after any execute runs,
         * isCompleted is true for every instance.
         */
        private var backupLoaded: Boolean = false
    }

    override fun execute() {
        backupLoaded = true
        val store = (AppManager.appDependencies as ConnectComponentImpl).pcdManagerProvider.get()
        val coreServices = (AppManager.appDependencies as ConnectComponentImpl).mobiRestConnector.coreServices
        val locale = context.resources.configuration.locale
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(
            coreServices!!.getPcdFailOpen(
                AppManager.getDeviceModel(),
                DeviceUtils.getDeviceId(context),
                "android",
                Build.VERSION.RELEASE,
                Build.MODEL,
                "${locale.language}_${locale.country}",
                locale.language
            )
        )
            ?.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            ?.let { SingleMap(it, PCDBackupSaver(store)) }
            ?.subscribe(
                /* onSuccess = */ LoadPcdBackupResponseHandler,
                /* onError = */ LoadPcdBackupErrorHandler
            )
        // Runs right after subscribing, before the request returns; a failure only reaches the
        // error handler's log.
        taskComplete()
    }

    override fun isCompleted(): Boolean {
        return backupLoaded
    }

    private object LoadPcdBackupResponseHandler : Consumer<JsonObject> {
        override fun accept(t: JsonObject) {
            EventHub.instance.debug(TAG, "Response loaded for PCD Backup")
        }
    }

    private object LoadPcdBackupErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            EventHub.instance.error(
                TAG,
                "Exception while fetching pcd backup response, ${t.message}"
            )
        }
    }
}
