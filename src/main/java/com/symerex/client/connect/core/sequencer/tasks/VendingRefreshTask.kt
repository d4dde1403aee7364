/*
 * Startup step that starts a refresh of vending purchases and completes at once, without waiting
 * for the refresh result.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.vending.VendingManager
import app.localization.LocalizedStrings

class VendingRefreshTask(vendingManager: VendingManager,
                         dictionary: LocalizedStrings,
                         context: Context) : VendingTask(vendingManager, dictionary, context) {

    override fun isCompleted(): Boolean {
        val state = vendingManager.state
        // The step is skipped when vending is disabled or the refresh state is already
        // NEEDS_REFRESH.
        return !state.enabled || state.refreshState == com.symerex.client.vending.VendingState.RefreshState.NEEDS_REFRESH
    }

    override fun shouldWaitForRefresh(): Boolean {
        // The casting experience feature flag turns off waiting for the refresh.
        return !FeatureFlags.castingExperience
    }

    override fun execute() {
        vendingManager.purchases.refresh()
        taskComplete()
    }
}
