/*
 * Handles each tick of NetworkCheckTask's wait poll and stops the timer once a network appears or
 * the wait runs out.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer

class NetworkPollConsumer(val owner: NetworkCheckTask) : Consumer<Any> {

    override fun accept(t: Any) {
        val time = (t as Number).toLong()
        val currentTask = owner
        if (currentTask.networkManager.isNetworkAvailable()) {
            EventHub.getInstance().error("Network", "Network available, verify internet access.")
            currentTask.internetCheckTimer?.dispose()
            currentTask.verifyInternetAccess()
        } else if (time >= 30L) {
            EventHub.getInstance().error("Network", "Network remains unavailable after 30 seconds.")
            currentTask.internetCheckTimer?.dispose()
            NetworkCheckTask.showNetworkAlert(currentTask)
        }
    }
}
