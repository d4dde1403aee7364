package app.aggregator

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.util.RequestParams
import io.reactivex.rxjava3.core.Observable as ContentStream

/**
 * Every call returns a stream, and nothing is fetched until it is subscribed.
 */
interface TileSource {
    fun getFeaturedTiles(): ContentStream<*>

    fun getTileList(id: String): ContentStream<AggregatorTileListResponse.Tiles>

    fun getTile2(tileId: String): ContentStream<AggregatorTileListResponse.Tiles>

    fun getTileListWith(tileListId: String, params: RequestParams): ContentStream<AggregatorTileListResponse.Tiles>
}
