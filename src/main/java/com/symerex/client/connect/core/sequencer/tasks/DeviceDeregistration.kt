/*
 * Sequencer step that removes the device's registration from the backend and always lets the
 * sequence move on, whether the call succeeds or fails. The step counts as already done if any of
 * these hold: an override preference says to ignore registration results, the provider is
 * registered, there is no registration response, the admin profile has no id, or lite UX mode is
 * on. Otherwise execute sends the deregistration and finishes, either directly or from an error
 * dialog.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.dialog.ErrorAlertDialog
import app.flags.FeatureOverrides
import app.support.utils.TimeFormatter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.device.SessionCleanupTask
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.util.StringUtils

/**
 * a task deregistering the current device
 */
class DeviceDeregistration(
    val deviceManager: DeviceManager,
    context: Context
) : SequencerTask(context) {

    override fun isCompleted(): Boolean {

        val ignoreDeviceRegistrationResult =
            FeatureOverrides.getBooleanPref(R.string.pref_config_ignore_device_registration_result)
        return ignoreDeviceRegistrationResult == true || deviceManager.registeredProvider() || deviceManager.registerResponse == null || StringUtils.isEmpty(deviceManager.profileManager.adminProfile?.profile_id) || deviceManager.profileManager.isLiteUXMode
    }

    override fun execute() {

        // The request carries the access token, the admin profile id and the native device id.
        // SessionCleanupTask runs only when the call completes, not when it fails, and the result
        // then goes through convertError.
        deviceManager.convertError(
            deviceManager.coreAPI.deregisterDevice(
                deviceManager.authController.getAccessToken(),
                deviceManager.profileManager.adminProfile?.profile_id,
                deviceManager.registerResponse?.native_device_id
            )
                .doOnCompleted(SessionCleanupTask(0))
            , "Device Deregister", false)
            .subscribe({

                taskComplete()
            }, {

                // The failure dialog has no close button and cannot be cancelled. Both its
                // callback and its dismiss listener call taskComplete, so a failed deregistration
                // never stops the sequence.
                val errorAlertBuilder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.GENERIC_ERROR).apply {
                    titleId = R.string.unified_error_title
                    messageId = R.string.deregister_device_failed_message
                    setCode(TimeFormatter.formatError(3, "DLI", it))
                    analyticsCategory = "NONE"
                    cancelable = false
                    showCloseButton = false
                    callback = ErrorAlertDialog.ErrorCallback { taskComplete() }
                    closeListener = app.dialog.BaseAlertDialog.DismissListener { taskComplete() }
                }

                errorAlertBuilder.showWithoutActivity()
            })
    }
}
