package com.symerex.client.rest.data;

import java.util.List;

/**
 * Series details: the series inventories.
 */
public class SeriesResponse {
    public List<SeriesData> inventories;
}
