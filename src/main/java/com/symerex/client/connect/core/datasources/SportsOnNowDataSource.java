/*
 * Live EPG source narrowed to sports. It takes the parent's default request and adds a sports
 * genre list and the "tv,sports" category value.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class SportsOnNowDataSource extends LiveEpgDataSource {

    public SportsOnNowDataSource() {
        super(Type.SPORTS_ON_NOW);
    }

    @Override
    public final SearchRequest getDefaultRequest() {
        SearchRequest defaultRequest = super.getDefaultRequest();
        defaultRequest.putValue("genre_list", "sports", false);
        defaultRequest.putValue("category", "tv,sports", false);
        return defaultRequest;
    }
}
