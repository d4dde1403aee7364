package com.symerex.client.rest.data;

import java.util.List;

/**
 * A page of search hits with their details, the total hit count and the facet navigators.
 */
public class SearchDetailsResponse {
    public int total;
    public List<SearchHitDetails> hits;
    public List<Navigator> navigators;
}
