package com.symerex.client.connect.core.aggregator.rest;

import java.util.List;

/**
 * A page of tile lists from the aggregator; next_tile_id, when set, asks for the following page.
 */
public class AggregatorTileListResponse {

    /** One row of tiles with its name, query and attributes. */
    public static class Tiles {
        public String id;
        public String tile_name;
        public String tile_query;
        public List<Tile> tile_items;
        public List<ExtendedMetadata> extended_metadata_attributes;
    }

    public List<Tiles> tiles;
    public String next_tile_id;
}
