/*
 * Sequencer step that asks the backend for the device's registration status and passes the answer
 * to an optional listener. It never reports itself as already done. It completes on both success
 * and failure, so the status check never blocks the sequence.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.device.DeviceStatusCallback
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.device.DeviceStatus

/**
 * Sequencer Task to assist with checking device registration status.
 */
class DeviceStatusCheck(
    val deviceManager: DeviceManager,
    val statusListener: DeviceStatusCallback?, // if you need access to the device status response
    appContext: Context
) : SequencerTask(appContext) {

    override fun isCompleted(): Boolean {

        return false
    }

    override fun execute() {

        deviceManager.coreAPI.checkDeviceStatus(
            deviceManager.authController.getAuthToken(),
            deviceManager.profileManager.adminProfile?.profile_id,
            deviceManager.registerResponse?.native_device_id
        )
            .onErrorResumeNext(MobiErrorException
                .translateHttpExceptionSingle(DeviceStatus::class.java))
            .subscribe({ status: DeviceStatus ->

                EventHub.getInstance()
                    .debug(LOG_TAG, "Device Status check success")
                statusListener?.onStatusReceived(status)
                taskComplete()
            }) {
                // Errors finish the task silently; the listener hears only about a successful
                // status.
                taskComplete()
            }
    }

    companion object {

        private const val LOG_TAG = "DeviceStatusCheck"
    }
}
