/*
 * Stops the sequence for a suspended account: it logs the suspension and shows the suspended
 * alert, and the alert's callback ends the task with an AccountSuspendedException instead of
 * retrying. An account that is not suspended completes the task at once. isCompleted is always
 * false, so the check never counts as already done.
 */
package com.symerex.client.connect.core.login.tasks

import com.symerex.client.auth.AccountSuspendedException
import android.content.Context
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.ClientUtils

class SuspendAccountCheckTask(context: Context, private val profileManager: ProfileManager) : SequencerTask(context) {

    companion object {
        const val TAG = "SuspendAccountCheckTask"
    }

    override fun execute() {
        if (profileManager.isAccountSuspended) {
            EventHub.getInstance().error(TAG, "Account is suspended")
            ClientUtils.showAuthError(MobiAuthErrorAlertGenerator(
                errorType = MobiAuthErrorAlertGenerator.ErrorType.SUSPENDED)) { taskError(AccountSuspendedException("Account is suspended")) }
        } else {
            taskComplete()
        }
    }

    override fun isCompleted(): Boolean = false

}
