/*
 * Serves two roles through two shared instances. As a Function it turns a SeriesResponse into an
 * Observable over its inventories, and as a Consumer it ignores any error it receives. Either
 * instance can play either role.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesResponse
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Observable

class SeriesInventoryFunction : Function<SeriesResponse, Any>, Consumer<Throwable> {
    companion object {
        @JvmField
        val mapper: SeriesInventoryFunction = SeriesInventoryFunction()

        @JvmField
        val errorHandler: SeriesInventoryFunction = SeriesInventoryFunction()
    }

    override fun apply(t: SeriesResponse): Any {
        // The Observable is returned typed as Any, so callers must cast it before subscribing to
        // it or flattening it.
        return Observable.fromIterable(t.inventories)
    }

    override fun accept(t: Throwable) {
        // Errors are ignored.
    }
}
