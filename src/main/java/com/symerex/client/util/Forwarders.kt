package com.symerex.client.util

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.functions.Consumer

/** Passes a value on to the emitter. */
class SuccessForwarder<T : Any>(private val emitter: SingleEmitter<T>) : Consumer<T> {
    override fun accept(t: T) {
        emitter.onSuccess(t)
    }
}

/** Passes an error on to the emitter. */
class ErrorForwarder<T : Any>(private val emitter: SingleEmitter<T>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        emitter.tryOnError(t)
    }
}
