/*
 * Dismiss action for the network alert: completes the owning task only when its network manager
 * reports a connection, and otherwise leaves the task open.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.log.EventHub

class NetworkDismissRunnable(val owner: NetworkCheckTask) : Runnable {

    override fun run() {
        EventHub.getInstance().debug("Network", "Network Dialog - on Dismiss")
        if (owner.networkManager.connected) {
            EventHub.getInstance().debug("Network", "NetworkCheck:task completed by InternetListener")
            owner.taskComplete()
        }
    }
}
