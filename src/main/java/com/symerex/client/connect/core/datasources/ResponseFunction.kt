package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.SearchResponse
import io.reactivex.rxjava3.functions.Function

/** Turns a response into the stream of its items; [kind] selects the response type. */
class ResponseFunction(private val kind: Int) : Function<Any, Any> {
    override fun apply(value: Any): Any = when (kind) {
        // A tile list emits its tiles in list order.
        0 -> Observable.fromIterable<Any>((value as AggregatorTileListResponse.Tiles).tile_items)
        // A channel search names each channel by its hit's ref_id; the EPG cache fills in the rest.
        8 -> (value as SearchResponse).hits.orEmpty().map { ChannelData().apply { id = it.ref_id } }
        else -> throw UnsupportedOperationException("ResponseFunction kind $kind")
    }
}
