package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/** Turns a response into the stream of its items; [kind] selects the response type. */
class ResponseFunction(private val kind: Int) : Function<Any, ObservableSource<Any>> {
    override fun apply(value: Any): ObservableSource<Any> = when (kind) {
        // A tile list emits its tiles in list order.
        0 -> Observable.fromIterable<Any>((value as AggregatorTileListResponse.Tiles).tile_items)
        else -> throw UnsupportedOperationException("ResponseFunction kind $kind")
    }
}
