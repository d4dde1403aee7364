package com.symerex.client.connect.core.cacheBuster

import app.cachebuster.CacheBusterPollingManager
import io.reactivex.rxjava3.functions.Consumer

/**
 * Receives the mapped cache buster value of one poll (false when the response was empty).
 */
class CacheBusterResultConsumer(private val manager: CacheBusterPollingManager) : Consumer<Any> {
    override fun accept(result: Any) {
        manager.logger.debug("Cache buster received: {}", result)
    }
}
