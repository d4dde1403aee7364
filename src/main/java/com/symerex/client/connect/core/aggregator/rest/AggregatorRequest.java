package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.connect.core.Constants;

/**
 * What to load from the aggregator: the featured tiles, one tile list, or one tile found by name
 * or id.
 */
public class AggregatorRequest {

    private final Constants.AggregatorRequestType requestType;
    private final String tileIdentifier;

    public AggregatorRequest(Constants.AggregatorRequestType requestType, String tileIdentifier) {
        this.requestType = requestType;
        this.tileIdentifier = tileIdentifier;
    }

    public Constants.AggregatorRequestType getRequestType() {
        return requestType;
    }

    /** The tile name for TILE_BY_NAME and the tile id for TILE_BY_ID. */
    public String getTileIdentifier() {
        return tileIdentifier;
    }
}
