package com.symerex.client.connect.core.util.clientconfig

import reactive.ConsumerBase

class ConfigErrorConsumer<T>(callback: ClientConfig.ConfigCallback?) : ConsumerBase {
    private val callback: ClientConfig.ConfigCallback? = callback
    override fun accept(t: Any?) {
        // A non-Throwable argument would fail this cast before the callback is reached.
        val throwable1 = t as Throwable
        callback?.onError(throwable1)
    }
}
