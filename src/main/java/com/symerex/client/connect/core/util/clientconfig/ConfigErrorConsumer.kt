package com.symerex.client.connect.core.util.clientconfig

import io.reactivex.rxjava3.functions.Consumer as ConsumerBase

class ConfigErrorConsumer<T>(callback: ClientConfig.ConfigCallback?) : ConsumerBase<Any> {
    private val callback: ClientConfig.ConfigCallback? = callback
    override fun accept(t: Any) {
        // A non-Throwable argument would fail this cast before the callback is reached.
        val throwable1 = t as Throwable
        callback?.onError(throwable1)
    }
}
