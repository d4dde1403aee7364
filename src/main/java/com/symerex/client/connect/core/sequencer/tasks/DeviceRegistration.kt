/*
 * Sequencer step that registers the device and then acts on the sequence type it was built with.
 * The step is skipped once the helper reports the device ready. On success, onSequenceTypeResult
 * finishes the task, fails it or signs the user out first. On failure, the flow type decides
 * between telling the registration callback and showing a device-limit dialog. Registration errors
 * never fail the task; only SequenceType.ERROR does.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.dialog.BaseAlertDialog
import app.dialog.ErrorAlertDialog
import app.support.utils.TimeFormatter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.device.DeviceManagerHelper.FlowType
import com.symerex.client.connect.core.device.DeviceManagerHelper.SequenceType
import com.symerex.client.connect.core.device.DeviceRegistrationCallback
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.data.device.DeviceErrors

/**
 * Task that handles device registration
 *
 */
class DeviceRegistration(
    private val deviceManagerHelper: DeviceManagerHelper,
    private val deviceManager: DeviceManager,
    private val loginController: LoginController,
    private val sequenceType: SequenceType?,
    val flowType: FlowType,
    val registrationCallback: DeviceRegistrationCallback?,
    private val deviceRegistrationKey: String?,
    appContext: Context,
) :
    SequencerTask(appContext) {

    override fun isCompleted(): Boolean {

        return deviceManagerHelper.isDeviceReady()
    }

    override fun execute() {

        // The polling flag is passed to the register call and also picks the error branch below.
        val isPollingFlow = (FlowType.POLLING == flowType)

        val registerDeviceObservable = deviceManager.register(
            deviceRegistrationKey,
            isPollingFlow
        )

        registerDeviceObservable
            .subscribe(
                {
                    onSequenceTypeResult()
                }, {

                    EventHub.getInstance()
                        .warn(LOG_TAG, "Registration error - ${it.message}")

                    // In the polling flow the caller learns of the failure through
                    // registrationCallback, and the sequence goes on. The success path does not
                    // call this callback.
                    if (FlowType.POLLING == flowType) {

                        EventHub.getInstance().debug(LOG_TAG,
                            "Polling Flow, calling deviceRegistrationCallback onFailure and complete the task")
                        registrationCallback?.onFailure(it)
                        taskComplete()

                    } else {

                        EventHub.getInstance()
                            .warn(LOG_TAG, "Registration Only Flow, handling error")

                        // Outside polling, only a device-limit error stops to show a dialog. Any
                        // other error finishes the task at once, leaving just the warning log.
                        if (DeviceErrors.isDeviceLimitError(it)) {
                            showCantAddDialog(it)
                        } else {
                            taskComplete()
                        }

                    }
                })
    }

    /**
     * Called when the device registration completes;
     * acts on the given [sequenceType]
     */
    private fun onSequenceTypeResult() {

        // sequenceType must be set whenever registration succeeds, because the !! throws on null
        // here, inside the success handler.
        when (sequenceType!!) {

            SequenceType.SKIP, SequenceType.LOGIN, SequenceType.LAUNCH -> {
                taskComplete()
            }
            SequenceType.ERROR -> {
                // This is the only path that reports a task error, and it is reached only after a
                // successful registration.
                taskError(Exception("Device registration taskError"))
            }
            SequenceType.SIGN_OUT -> {
                // Completion waits for the sign-out to finish, so the next step runs with the user
                // already logged out.
                loginController.logUserOut { taskComplete() }
            }
        }
    }

    /**
     * Shows the cant add dialog
     * and on "ok" proceed
     */
    private fun showCantAddDialog(error: Throwable) {

        val alertDialogBuilder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.GENERIC_ERROR).apply {
            titleId = R.string.device_limit_can_not_add_device_title
            messageId = R.string.device_limit_can_not_add_device_message
            code = TimeFormatter.formatError(1, "DLI", error)
            analyticsCategory = "NONE"
            // Because the dialog cannot be cancelled, it ends only through its close listener or
            // its callback, and each of these finishes the task.
            disableCancel()
            closeListener = BaseAlertDialog.DismissListener { taskComplete() }
            callback = ErrorAlertDialog.ErrorCallback { taskComplete() }
        }
        alertDialogBuilder.showWithoutActivity()
    }

    companion object {

        private const val LOG_TAG = "DeviceRegistration"
    }
}
