/*
 * An RxJava 3 Predicate that decides which aggregator tile-list responses pass through for a given
 * request.
 */
package com.symerex.client.connect.core.datasources;

import io.reactivex.rxjava3.functions.Predicate;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.util.StringUtils;

public final class TileListFilter implements Predicate {
    public final AggregatorRequest request;

    public TileListFilter(AggregatorRequest aggregatorRequest) {
        this.request = aggregatorRequest;
    }


    @Override
    public boolean test(Object o) {
        AggregatorTileListResponse.Tiles tiles = (AggregatorTileListResponse.Tiles) o;
        boolean isTrue =  this.request.getRequestType() == Constants.AggregatorRequestType.TILE_LIST;
        // TILE_LIST requests keep every response. Other requests drop the set named "Marketing
        // Tiles" and any set without tile items.
        boolean isValid = isTrue || (!tiles.tile_name.equals("Marketing Tiles") && StringUtils.hasItems(tiles.tile_items));
        return isValid;

    }
}
