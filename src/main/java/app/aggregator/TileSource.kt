/*
 * Declares the tile-loading calls that AggregatorTileRepository implements, each returning an
 * RxJava 3 Observable; getFeaturedTiles is typed Observable<*>, so its item type is not fixed
 * here.
 */
package app.aggregator

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.util.RequestParams
import io.reactivex.rxjava3.core.Observable

interface TileSource {
    fun getFeaturedTiles(): Observable<*>

    fun getTileList(id: String): Observable<AggregatorTileListResponse.Tiles>

    fun getTile2(tileId: String): Observable<AggregatorTileListResponse.Tiles>

    fun getTileListWith(tileListId: String, params: RequestParams): Observable<AggregatorTileListResponse.Tiles>
}
