package com.symerex.client.rest.data;

import java.util.List;

/**
 * Search suggestions for a partial query.
 */
public class SearchSuggestionResponse {
    public List<String> search_suggestions;
}
