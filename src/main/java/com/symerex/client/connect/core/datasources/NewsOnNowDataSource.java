package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class NewsOnNowDataSource extends LiveEpgDataSource {
    public NewsOnNowDataSource() {
        super(ContentDataSource.Type.NEWS_ON_NOW);
    }

    @Override // com.symerex.client.connect.core.datasources.LiveEpgDataSource
    public final SearchRequest getDefaultRequest() {
        SearchRequest defaultRequest = super.getDefaultRequest();
        // This narrows the live EPG defaults to the news genre in the TV and news categories.
        defaultRequest.putParam("genre_list", "news", false);
        defaultRequest.putParam("category", "tv,news", false);
        return defaultRequest;
    }
}
