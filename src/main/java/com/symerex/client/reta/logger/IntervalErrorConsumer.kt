/*
 * Handles a failed publish timer: casts the value to Throwable, logs its message, then disposes
 * and clears the logger's pending timer.
 */
package com.symerex.client.reta.logger

import io.reactivex.rxjava3.functions.Consumer

class IntervalErrorConsumer<T : Any>(private val logger: NetworkLogger) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
        logger.retaClient.logger?.errorMessage(
            "RetaSDK", "Exception in interval observable, " + throwable.message
        )
        logger.pendingTimer?.dispose()
        logger.pendingTimer = null
    }
}
