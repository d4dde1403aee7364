package com.symerex.client.connect.core

import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse

import io.reactivex.rxjava3.functions.Predicate

/** Keeps the tile lists the featured screen shows: those with items, and only the named one when the request names one. */
class AggregatorFeaturedDataUpdater(private val request: AggregatorRequest?) : Predicate<Any> {
    override fun test(value: Any): Boolean {
        val tiles = value as AggregatorTileListResponse.Tiles
        val id = request?.tileIdentifier
        return !tiles.tile_items.isNullOrEmpty() && (id == null || id == tiles.id)
    }
}
