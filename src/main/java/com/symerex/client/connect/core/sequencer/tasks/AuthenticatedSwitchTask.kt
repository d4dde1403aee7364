/*
 * Switches the vending manager to an authenticated purchase source for the active profile as a
 * startup sequence step, reusing VendingTask for the rest of its flow. The step is skipped unless
 * the vending refresh state is NEEDS_REFRESH.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.vending.VendingManager
import app.localization.LocalizedStrings

class AuthenticatedSwitchTask(val requiresAuthentication: Boolean,
                              val authController: AuthController,
                              val profileManager: ProfileManager,
                              vendingManager: VendingManager,
                              dictionary: LocalizedStrings,
                              context: Context) : VendingTask(vendingManager, dictionary, context) {

    override fun isCompleted(): Boolean {
        return vendingManager.state.refreshState != com.symerex.client.vending.VendingState.RefreshState.NEEDS_REFRESH
    }

    override fun shouldWaitForRefresh(): Boolean {
        // Inverted: a task that requires authentication reports that it should not wait for the
        // refresh.
        return !requiresAuthentication
    }

    override fun reportError(context: Context, throwable: Throwable) {
        super.reportError(context, throwable)
        // After the base error handling, a purchases refresh is started so vending data is
        // reloaded even though the step failed.
        vendingManager.purchases.refresh()
    }

    override fun execute() {
        val username = profileManager.activeProfileId
        // Done before super.execute, so the switch has already been requested when the inherited
        // steps start.
        vendingManager.switchToAuthenticatedSource(username, authController)

        super.execute()
    }
}
