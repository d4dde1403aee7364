package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.Tile
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/** Expands one loaded item of [source] into its contents; [kind] selects the item type. */
class SourceFunction(private val source: ContentDataSource<*>, private val kind: Int) : Function<Any, ObservableSource<Any>> {
    override fun apply(value: Any): ObservableSource<Any> = when (kind) {
        // A featured tile list becomes its header followed by its tiles, in list order.
        1 -> {
            val tiles = value as AggregatorTileListResponse.Tiles
            val header: ContentData = ContentDataFactory.createHeader(tiles.tile_name, tiles.id)
            Observable.fromIterable<Tile>(tiles.tile_items)
                .map<Any> { ContentDataFactory.fromTile(it) }
                .startWithItem(header)
        }
        else -> throw UnsupportedOperationException("SourceFunction kind $kind")
    }
}
