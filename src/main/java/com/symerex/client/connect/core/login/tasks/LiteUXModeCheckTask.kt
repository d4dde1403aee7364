/*
 * Blocks the sequence when the profile manager reports lite UX mode on a device that is not a
 * television. In that case it logs an error and shows an authentication error alert built from the
 * lite-mode generator's title and message. The alert cannot be cancelled and has no close button,
 * so its callback, which ends the task with a LiteUXModeException, is the only way out. On any
 * other device or mode the task completes at once.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import app.dialog.ErrorAlertDialog
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.DeviceInfo

class LiteUXModeCheckTask(context: Context, private val profileManager: ProfileManager, private val deviceInfo: DeviceInfo) : SequencerTask(context) {

    companion object {
        private const val TAG = "LiteUXModeCheckTask"

        private const val LITE_ACCOUNT_NOT_ALLOWED = "Lite account not allowed"
    }

    override fun execute() {
        if (profileManager.isLiteUXMode && !deviceInfo.isTelevision) {
            EventHub.getInstance().error(TAG, LITE_ACCOUNT_NOT_ALLOWED)

            val errorAlertGenerator =
                MobiAuthErrorAlertGenerator(
                    errorType = MobiAuthErrorAlertGenerator.ErrorType.LITE_UX_MODE
                )
            ErrorAlertDialog.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR).apply {
                titleId = errorAlertGenerator.title
                messageId = errorAlertGenerator.message
                cancelable = false
                showCloseButton = false
                callback = ErrorAlertDialog.ErrorCallback { _ -> taskError(LiteUXModeException(LITE_ACCOUNT_NOT_ALLOWED)) }
            }.showWithoutActivity()
        } else {
            taskComplete()
        }
    }

    /**
     * Always false, so this check never counts as already done.
     */
    override fun isCompleted(): Boolean = false
}
