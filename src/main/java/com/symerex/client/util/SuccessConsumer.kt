/*
 * Passes each received value to the emitter as the Single's success, the success-side counterpart
 * of ErrorConsumer.
 */
package com.symerex.client.util

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.functions.Consumer

internal class SuccessConsumer<T : Any>(private val emitter: SingleEmitter<T>) : Consumer<T> {
    override fun accept(result: T) {
        emitter.onSuccess(result)
    }
}
