package app.refresh

import ni.f_2

/**
 * Logs errors raised while running the periodic refresh.
 */
class RefreshErrorLogger<T>(private val refresher: PeriodicRefresher) : f_2<Throwable> {
    override fun accept(e: Throwable) {
        // The error is only logged; nothing is retried here.
        refresher.logger.error("Periodic Refresher: Error in startPeriodicRefresh $e")
    }
}
