/*
 * Builds the request with SeasonDataSource.buildEpisodeQuery, then narrows it with a start_time of
 * the rounded current time and adds the PROGRAM ref type. It pages through the results with
 * fetchEpisodes. Items are kept only if they are not available in hinted refs and lie in the DMA,
 * using the data source's shared loadedCache.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.util.TimeUtils;

import app.connect.component.ConnectComponentImpl;
import guide.RequestHolder;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Load a range of episodes according to the season
 */
public final class SeasonEpisodesCallable implements Callable {
    public final SeasonDataSource dataSource;
    public final String seasonNumber;
    public final String filter;


    public SeasonEpisodesCallable(SeasonDataSource dataSource, String seasonNumber, String filter) {
        this.dataSource = dataSource;
        this.seasonNumber = seasonNumber;
        this.filter = filter;
    }

    @Override
    public Object call() {
        RequestHolder requestHolder = dataSource.buildEpisodeQuery(seasonNumber, filter);

        SearchRequest fetchEpisodes = (SearchRequest) requestHolder.second;
        // The start_time here is the rounded current time, whereas buildSeasonRequest reaches back
        // seven days.
        fetchEpisodes.addParam("start_time", String.valueOf(TimeUtils.currentTimeRounded(5)), false);
        fetchEpisodes.addRefType(SearchRequest.RefType.PROGRAM);

        ArrayList<ContentData> items = dataSource.fetchEpisodes(requestHolder);

        ArrayList<ContentData> nonRecordingData = new ArrayList<>();
        EpgDmaManager epg = ((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager();
        for (ContentData contentData : items) {
            // isAvailableInHintedRefs is tested first, so the DMA lookup runs only for items not
            // already in hinted refs.
            if (!contentData.isAvailableInHintedRefs() && epg.isInDma(contentData, dataSource.loadedCache)) {
                nonRecordingData.add(contentData);
            }
        }
        return nonRecordingData;
    }
}
