/*
 * Records the device's IP address and re-checks it whenever the network connects. On a connect
 * event the listener builds a Completable around CallbackDispatcher with this checker and type 3,
 * then subscribes to it. A response consumer writes the result into ipAddress. disable detaches
 * the listener and clears verifying.
 */
package ipcheck

import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete

class EchoIpChecker(val networkManager: NetworkManager) {
    var verifying: Boolean = false
    val networkListener = NetworkListener()
    /**
     * Empty until a lookup response has been stored by IpResponseConsumer.
     */
    var ipAddress: String = ""

    /** Stops listening for network changes; EchoIpVerifyTask turns it on again. */
    fun disable() {
        networkManager.removeNetworkChangeListener(networkListener)
        verifying = false
    }


    inner class NetworkListener : NetworkManager.NetworkChangeListener {

        override fun onNetworkConnected(networkState: NetworkUtil.NetworkState) {
            EventHub.getInstance().info("EchoIPChecker", "Network connected. Verifying IP...")
            // Verify the IP asynchronously
            val create = CompletableCreate(CallbackDispatcher(this@EchoIpChecker, 3))
            // onErrorComplete with alwaysTrue turns every error into a normal completion, so a
            // failed lookup never reaches the bare subscribe(), which has no error handler.
            CompletableOnErrorComplete(create, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()).subscribe()
        }

        /**
         * A disconnect only logs; the last ipAddress is kept.
         */
        override fun onNetworkDisconnected() {
            EventHub.getInstance().info("EchoIPChecker", "Network disconnected.")
        }
    }
}
