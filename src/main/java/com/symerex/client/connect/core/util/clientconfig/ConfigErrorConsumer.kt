/*
 * Forwards an error item to the optional callback's onError. The item is cast to Throwable, so any
 * other type throws ClassCastException.
 */
package com.symerex.client.connect.core.util.clientconfig

import io.reactivex.rxjava3.functions.Consumer

class ConfigErrorConsumer<T>(callback: ClientConfig.ConfigCallback?) : Consumer<Any> {
    private val callback: ClientConfig.ConfigCallback? = callback
    override fun accept(t: Any) {
        val throwable1 = t as Throwable
        callback?.onError(throwable1)
    }
}
