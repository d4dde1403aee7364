package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.aggregator.rest.Tile
import io.reactivex.rxjava3.functions.Function

/** Maps one result item to its content; [kind] selects the item type. */
class ResultFunction(private val kind: Int) : Function<Any, ContentData> {
    override fun apply(value: Any): ContentData = when (kind) {
        0 -> ContentDataFactory.fromTile(value as Tile)
        else -> throw UnsupportedOperationException("ResultFunction kind $kind")
    }
}
