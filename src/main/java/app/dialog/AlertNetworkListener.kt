/*
 * Registered while a keepScreenOn alert is showing. It force-dismisses the current alert as soon
 * as any network connects, and ignores disconnects.
 */
package app.dialog

import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil

internal class AlertNetworkListener(private val alertManager: AlertPresenter) : NetworkManager.NetworkChangeListener {
    override fun onNetworkConnected(networkState: NetworkUtil.NetworkState) {
        alertManager.dismiss()
    }
    override fun onNetworkDisconnected() {
    }
}
