/*
 * Passes each throwable it accepts straight to the wrapped emitter's onError, failing that stream.
 */
package com.symerex.client.connect.core.datasources

class ErrorForwarder<T>(@JvmField val emitter: io.reactivex.rxjava3.core.ObservableEmitter<ContentData>) : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    override fun accept(t: Throwable) {
        emitter.onError(t)
    }
}
