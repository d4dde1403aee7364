/*
 * Sends each error's message to the executor's logError. T must be a Throwable at run time, or the
 * cast throws.
 */
package com.symerex.client.connect.tv.hpt.event

import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs errors raised while triggering tracking urls.
 */
class ErrorLogConsumer<T : Any>(val executor: AdEventExecutor) : Consumer<T> {
    override fun accept(error: T) {
        executor.logError(
            "Error while triggering url " + ((error as Throwable).message ?: "")
        )
    }
}
