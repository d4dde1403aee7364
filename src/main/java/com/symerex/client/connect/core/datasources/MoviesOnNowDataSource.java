/*
 * Starts from the live EPG default search and adds the movies category to form the MOVIES_ON_NOW
 * request. Every other parameter comes from the parent.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class MoviesOnNowDataSource extends LiveEpgDataSource {
    public MoviesOnNowDataSource() {
        super(ContentDataSource.Type.MOVIES_ON_NOW);
    }

    @Override // com.symerex.client.connect.core.datasources.LiveEpgDataSource
    public final SearchRequest getDefaultRequest() {
        SearchRequest defaultRequest = super.getDefaultRequest();
        defaultRequest.putParam("category", "movies", false);
        return defaultRequest;
    }
}
