/*
 * When the alert appears, this makes networkListener the alert's registered state listener,
 * removing any earlier one from the network manager. It then dismisses the alert right away if a
 * network is already available.
 */
package app.dialog

import android.content.DialogInterface
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.NetworkManager

internal class DialogNetworkShowListener(private val dialog: MobiAlert, private val networkListener: DialogNetworkListener) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        val oldListener = dialog.networkListener
        if (oldListener != null) {
            (AppManager.getAppDependencies() as ConnectComponentImpl).getNetworkManager().stateListeners.remove(oldListener)
            dialog.networkListener = null
        }
        dialog.networkListener = networkListener
        val networkManager: NetworkManager = (AppManager.getAppDependencies() as ConnectComponentImpl).getNetworkManager()
        networkManager.stateListeners.add(networkListener)
        // Connectivity is checked after registering, so an alert shown while online closes
        // immediately instead of waiting for a change event.
        if (networkManager.isNetworkAvailable()) {
            networkListener.onConnected()
        }
    }
}
