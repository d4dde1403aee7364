/*
 * Registered while a keepScreenOn alert is showing. On each foreground it force-dismisses the
 * current alert and unregisters itself, but only when a network is available; otherwise it waits
 * for the next foreground. Background events are ignored.
 */
package app.dialog

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.LifecycleListener
import com.symerex.client.connect.core.util.NetworkManager
import app.connect.component.ConnectComponentImpl

internal class AlertLifecycleListener(private val alertManager: AlertPresenter) : LifecycleListener {

    override fun onBackground(isOnBackground: Boolean) {
    }

    override fun onForeground(isFirstLaunch: Boolean, isReturnedFromPIPMode: Boolean) {
        val componentImpl = AppManager.getAppDependencies() as ConnectComponentImpl
        val networkManager: NetworkManager = componentImpl.networkManager
        if (networkManager.isNetworkAvailable()) {
            alertManager.dismiss()
            AppManager.lifecycle.removeListener(this)
        }
    }
}
