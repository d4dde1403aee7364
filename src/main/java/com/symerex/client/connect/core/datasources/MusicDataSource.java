/*
 * Builds the MUSIC source's default search: VOD items in the music category. They are sorted by
 * ott_popularity and start_of_availability, both descending, then by name ascending, and each call
 * returns a new request.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class MusicDataSource extends BaseSearchDataSource {
    public MusicDataSource() {
        super(ContentDataSource.Type.MUSIC);
    }

    @Override // com.symerex.client.connect.core.datasources.BaseSearchDataSource
    public final SearchRequest getDefaultRequest() {
        SearchRequest defaultRequest = new SearchRequest();
        defaultRequest.setRefType(SearchRequest.RefType.VOD);
        defaultRequest.putParam("category", "music", false);
        defaultRequest.setSort("ott_popularity,start_of_availability,name", "desc,desc,asc");
        return defaultRequest;
    }
}
