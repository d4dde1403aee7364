package com.symerex.client.rest.data;

import java.util.List;

/**
 * Search suggestions for a partial query.
 */
public class SearchSuggestionResponse {
    public List<Suggestion> search_suggestions;

    /** One suggested search term. */
    public static class Suggestion {
        public String name;
    }
}
