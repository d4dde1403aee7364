/*
 * Runs device registration or a status check as a sequencer step and ties the outcome to this
 * task. execute hands the sequence type and this task's callback to the shared
 * DeviceManagerHelper, then picks a path by the helper's flow type and the sequence type. The
 * helper's success or failure reaches deviceCheckCallback, which calls taskComplete or taskError.
 * isCompleted counts the step as done when the device is already ready or there is no network
 * connection.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceCheckCallback
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.device.DeviceRegistrationCallback
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import app.connect.component.ConnectComponentImpl

class DeviceCheckTask(val sequenceType: DeviceManagerHelper.SequenceType,
                      val deviceManagerHelper: DeviceManagerHelper,
                      appContext: Context) : SequencerTask(appContext) {

    /**
     * Set on the helper in execute, so the helper's later results end this task; a failure is
     * logged, then its exception goes on through taskError.
     */
    val deviceCheckCallback = object : DeviceCheckCallback {
        override fun onSuccess() {
            taskComplete()
        }

        override fun onFailure(ex: Throwable) {
            EventHub.getInstance().warn("DeviceCheck", "onFailure taskError ${ex.message}")
            taskError(ex)
        }
    }

    override fun execute() {
        val helper = deviceManagerHelper
        helper.sequenceType = sequenceType
        helper.deviceCheckCallback = deviceCheckCallback
        val flowType = helper.flowType
        EventHub.getInstance().debug("DeviceManagerHelper",
                "FlowType is ${flowType.name}, and SequenceType is ${sequenceType.name}")
        // For a flow type past the second, or a sequence type past the second under the second
        // flow type, no branch matches and execute starts nothing.
        when (flowType.ordinal) {
            0 -> helper.runRegistration(null, DeviceRegistrationCallback(helper), null)
            1 -> when (sequenceType.ordinal) {
                0 -> {
                    // a device that registered before only needs its status checked
                    if (helper.storage.preferences.getLong("LAST_REGISTRATION_SUCCESS_TIMESTAMP", 0L) != 0L) {
                        DeviceStatusCheck(helper.deviceManager, helper.statusListener, helper.appContext).execute()
                    } else {
                        helper.registerDevice()
                    }
                }
                1 -> helper.runRegistration("launch_sequence", null, helper.launchListener)
            }
        }
    }

    override fun isCompleted(): Boolean {
        return deviceManagerHelper.isDeviceReady() || !(AppManager.component as ConnectComponentImpl).networkManager.connected
    }
}
