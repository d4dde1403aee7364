package com.symerex.client.rest.data;

import java.util.List;

/**
 * A page of recommendations; next_index is 0 or less on the last page.
 */
public class RecommendationsResponse {
    public long next_index;
    public List<Recommendation> recommendation;
}
