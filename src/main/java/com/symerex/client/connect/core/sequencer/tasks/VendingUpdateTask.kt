/*
 * Refreshes vending data through the VendingTask base and logs before doing so. The refresh is
 * needed only when the loaded data is marked NEEDS_REFRESH and a network is available.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.VendingState
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings

class VendingUpdateTask(
    vendingManager: VendingManager,
    dictionary: LocalizedStrings,
    context: Context
) : VendingTask(vendingManager, dictionary, context) {

    override fun shouldWaitForRefresh(): Boolean {
        return true
    }

    override fun execute() {
        EventHub.instance.info(
            "Vending",
            "Vending has not been updated. Updating now."
        )
        super.execute()
    }

    override fun isCompleted(): Boolean {
        // The task is complete if the vending data is not loaded, no refresh is needed,
        // or there is no network.
        val vendingState = vendingManager.state
        val notLoaded = !vendingState.loaded
        val updateNotNeeded = vendingState.refreshState != VendingState.RefreshState.NEEDS_REFRESH
        val noNetwork = !(AppManager.appDependencies as ConnectComponentImpl).networkManager.isNetworkAvailable()
        // Loaded data in NEEDS_REFRESH with a network gives false, so execute runs; any other
        // combination counts as complete.
        return notLoaded || updateNotNeeded || noNetwork
    }
}
