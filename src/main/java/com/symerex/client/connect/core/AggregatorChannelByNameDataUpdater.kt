package com.symerex.client.connect.core

import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import io.reactivex.rxjava3.functions.Predicate

/** Keeps the tile list whose name is the one the request asks for; [kind] 0 matches by tile list name. */
class AggregatorChannelByNameDataUpdater(private val request: AggregatorRequest?, private val kind: Int) : Predicate<Any> {
    override fun test(value: Any): Boolean = when (kind) {
        0 -> request?.tileIdentifier == (value as AggregatorTileListResponse.Tiles).tile_name
        else -> throw UnsupportedOperationException("AggregatorChannelByNameDataUpdater kind $kind")
    }
}
