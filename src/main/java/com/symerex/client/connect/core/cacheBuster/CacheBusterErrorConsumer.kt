package com.symerex.client.connect.core.cacheBuster

import app.cachebuster.CacheBusterPollingManager
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs a failed cache buster poll or fetch through the polling manager's logger; polling itself
 * is left as it is.
 */
class CacheBusterErrorConsumer(private val manager: CacheBusterPollingManager) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        manager.logger.error("Cache buster polling failed", error)
    }
}
