/*
 * Holds the vending refresher, a slot for the active refresh subscription, and a logger named
 * after VendingManager; the refresh consumers share it.
 */
package app.refresh

import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.VendingRefresher
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PeriodicRefresher(val vending: VendingRefresher) {
    var subscription: LambdaObserver<*>? = null
    val logger: Logger = LoggerFactory.getLogger(VendingManager::class.java)
}
