/*
 * Each numeric tick logs a message, starts a vending refresh and subscribes to it. Success goes
 * through DispatchRunnable and failure goes through RefreshFailureHandler, which sends false; both
 * report to the callback dispatcher.
 */
package app.refresh

import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.DispatchRunnable
import io.reactivex.rxjava3.functions.Consumer

class PeriodicRefreshTrigger<T>(
        private val refresher: PeriodicRefresher,
        resultConsumer: CallbackDispatcher
) : Consumer<Any> {

    /**
     * Wraps the dispatcher as a Consumer of Boolean so both result paths can share it.
     */
    private val resultConsumer: Consumer<Boolean> = Consumer { resultConsumer.accept(it) }

    override fun accept(o: Any) {
        (o as Number).toLong()
        refresher.logger.info("Periodic Refresher: Periodic refresh triggers refresh Subscriptions")
        refresher.vending.refresh()
                .subscribe(
                        DispatchRunnable(resultConsumer, 16),
                        RefreshFailureHandler<T>(resultConsumer))
    }
}
