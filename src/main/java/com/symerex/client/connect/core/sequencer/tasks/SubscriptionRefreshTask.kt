/*
 * Refreshes vending purchases during startup and fails open. A refresh error is logged and the
 * task completes anyway, while success is handed to DispatchRunnable. isCompleted lets the refresh
 * run only when vending is initialized, no refresh is already in progress and the user is logged
 * in.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.DispatchRunnable
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.vending.VendingManager
import io.reactivex.rxjava3.functions.Consumer

/**
 * Simple task to refresh subscriptions from the Vending Manager.
 * If the refresh fails, the failure is logged and the task completes anyway.
 */
class SubscriptionRefreshTask(
    private val vendingManager: VendingManager,
    private val loginController: LoginController,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        vendingManager.purchases.refresh().subscribe(
            DispatchRunnable(this, 8),
            object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    EventHub.getInstance().error("Startup Sequence", "Failed to refresh subscriptions. Fail Opened.")
                    taskComplete()
                }
            }
        )
    }

    /**
     * Example: a logged-out user with vending initialized and idle gives true, so no refresh is
     * started.
     */
    override fun isCompleted(): Boolean {
            val s = vendingManager.state
            return (!s.initialized
                    || s.refreshState == com.symerex.client.vending.VendingState.RefreshState.REFRESHING
                    || loginController.loginStatus != LoginStatus.LoggedIn)
        }
}
