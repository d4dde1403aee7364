/*
 * Retry action for the network alert; it re-runs the owner's internet check, which completes the
 * task or shows the alert again.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.log.EventHub

class NetworkRetryRunnable(val owner: NetworkCheckTask) : Runnable {

    override fun run() {
        EventHub.getInstance().debug("Network", "Network Dialog - on Retry")
        owner.verifyInternetAccess()
    }
}
