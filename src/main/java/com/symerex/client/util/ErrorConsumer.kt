/*
 * Passes each received throwable to the emitter as the Single's error, for use as a subscribe
 * error callback.
 */
package com.symerex.client.util

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorConsumer<T : Any>(private val emitter: SingleEmitter<T>) : Consumer<Throwable> {
    override fun accept(exp: Throwable) {
        emitter.onError(exp)
    }
}
