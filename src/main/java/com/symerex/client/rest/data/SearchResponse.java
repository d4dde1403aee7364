package com.symerex.client.rest.data;

import java.util.List;

/**
 * A page of search hits as references only.
 */
public class SearchResponse {
    public int total;
    public List<SearchHit> hits;
    public List<Navigator> navigators;
}
