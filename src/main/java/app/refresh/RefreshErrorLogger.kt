package app.refresh

import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs errors raised while running the periodic refresh.
 */
class RefreshErrorLogger<T>(private val refresher: PeriodicRefresher) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // The error is only logged; nothing is retried here.
        refresher.logger.error("Periodic Refresher: Error in startPeriodicRefresh $e")
    }
}
