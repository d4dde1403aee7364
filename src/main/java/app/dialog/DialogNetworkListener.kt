/*
 * Dismisses the MobiAlert it wraps, logging the reason, as soon as the network manager reports a
 * connection. Disconnects are ignored.
 */
package app.dialog

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.NetworkManager

internal class DialogNetworkListener (private val dialog: MobiAlert) : NetworkManager.StateListener {
    override fun onConnected() {
        EventHub.getInstance().debug("MobiAlert", "Internet Available. Dismissing the alert")
        dialog.dismiss()
    }

    override fun onDisconnected() {
    }
}
