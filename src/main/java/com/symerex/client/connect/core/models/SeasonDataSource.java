/*
 * load fires two searches for the series and zips their results into ActionDispatcher(this, 10).
 * The first covers a 14-day timeslice with an empty hit range and is mapped by
 * ContentDataMapper(3). The second covers 7 days, is sorted newest first, returns a single hit,
 * and is mapped by SearchResultMapper(0) into season items. Episode requests go through
 * loadSeasonRange, which zips ModelTask with SeasonEpisodesCallable and passes the merged groups
 * to EpgActionHandler. buildEpisodeQuery and fetchEpisodes are also used by
 * SeasonEpisodesCallable.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.EpgActionHandler;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import app.callbacks2.CallbackHub;
import app.connect.component.ConnectComponentImpl;
import app.dispatch.ActionDispatcher;
import guide.RequestHolder;
import tilelist.ContentItem;
import app.sections.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.schedulers.Schedulers;

/**
 * Provide seasons and episodes for Series.
 * Source of data is SearchRequest through series_id.
 */
public final class SeasonDataSource implements Section, SeasonsSource {

    public final String seasonFilter;
    public final boolean liveOnly;
    public final String seriesId;
    public final ArrayList<ContentItem> seasonItems;
    /**
     * The same map instance is passed to each EpgDmaManager.isInDma call in fetchEpisodes and in
     * SeasonEpisodesCallable.
     */
    public final ConcurrentHashMap<String, Boolean> loadedCache = new ConcurrentHashMap<>();

    public SeasonDataSource(String seriesId, String seasonFilter, boolean liveOnly) {
        this.seriesId = seriesId;
        this.seasonFilter = seasonFilter;
        this.liveOnly = liveOnly;
        this.seasonItems = new ArrayList<>();
    }

    public SeasonDataSource(String seriesId, String filter) {
        this(seriesId, filter, false);
    }

    public static SearchRequest buildSeasonRequest(String seriesId, String curFilter) {
        final int SEVEN_DAYS_IN_SECONDS = 604800;
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.addRefType(SearchRequest.RefType.VOD);
        searchRequest.addRefType(SearchRequest.RefType.PROGRAM);
        searchRequest.addParam("series_id", seriesId, false);
        searchRequest.addParam("facets", "season_number", false);

        // Don't fetch shows that are more than a week in the past
        long pastTime = TimeUtils.currentTimeRounded(5) - (long) SEVEN_DAYS_IN_SECONDS;
        searchRequest.addParam("start_time", String.valueOf(pastTime), false);

        searchRequest.seriesSearch = true;
        searchRequest.setFilter(curFilter);

        return searchRequest;
    }

    @Override
    public rx.Completable load() {
        // The check throws at call time rather than returning a failed Completable.
        if (StringUtils.isEmpty(seriesId)) {
            throw new IllegalArgumentException("Do not load season data for empty Series Id");
        }

        // Retrieve seasons in series
        SearchRequest searchRequest = buildSeasonRequest(seriesId, seasonFilter);

        // 1209600 is 14 × 86400. This request differs from the second one in its 14-day timeslice
        // and its empty range (0, 0).
        final int FOURTEEN_DAYS_IN_SECONDS = 1209600;
        searchRequest.addParam("timeslice", String.valueOf(FOURTEEN_DAYS_IN_SECONDS), false);
        searchRequest.setRange(0, 0);

        rx.Single searchResult = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(AppManager.mainController.getOnDemandManager().searchDetails(searchRequest), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER).toSingle();
        rx.Single getAllSeasons = searchResult.map(new ContentDataMapper(3));

        if (StringUtils.isEmpty(seriesId)) {
            throw new IllegalArgumentException("Do not load season data for empty Series Id");
        }

        // A new request is built so the first request's timeslice and range do not carry over into
        // this one.
        searchRequest = buildSeasonRequest(seriesId, seasonFilter);

        final int SEVEN_DAYS_IN_SECONDS = 604800;
        searchRequest.addParam("timeslice", String.valueOf(SEVEN_DAYS_IN_SECONDS), false);
        // A descending sort on episode number, air date and availability, with range (0, 1), makes
        // the single hit the latest episode. SearchResultMapper(0) reads the season navigator of
        // this response.
        searchRequest.addParam("sort_by", "episode_number,original_air_date,availability_time", false);
        searchRequest.addParam("sort_direction", "desc,desc,desc", false);
        searchRequest.setRange(0, 1);

        // The timezone parameter is sent only when ClientUtils reports support for it.
        if (ClientUtils.supportsTimezoneFilter()) {
            searchRequest.addParam("timezone", TimeUtils.timezoneId(), false);
        }

        rx.Single searchResult2 = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(AppManager.mainController.getOnDemandManager().searchDetails(searchRequest), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER).toSingle();

        rx.Single getFirstSeason = searchResult2.map(new SearchResultMapper(0));
        // Zip waits for both searches, and if either fails the load fails. toCompletable discards
        // the combined value.
        return rx.Single.zip(getAllSeasons, getFirstSeason, new ActionDispatcher(this, 10)).toCompletable();
    }

    @Override
    public rx.Single<EpisodeGroups> getEpisodes(String seasonNumber) {
        return loadSeasonRange(seasonNumber, seasonFilter);
    }

    @Override
    public List<ContentItem> getSeasons() {
        return seasonItems;
    }

    @Override
    public String getFirstSeason() {
        if (StringUtils.hasNoItems(seasonItems)) {
            // Returns null when there are no seasons, where CombinedSeasonSource returns an empty
            // string.
            return null;
        }
        return seasonItems.get(0).getName();
    }

    @Override
    public rx.Single<EpisodeGroups> getAllEpisodes() {
        // An empty season number leaves out the season_number parameter, so episodes of every
        // season are requested.
        return loadSeasonRange("", seasonFilter);
    }

    public RequestHolder buildEpisodeQuery(String seasonNumber, String filter) {
        ContentDataSource source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.EPISODE);
        // Fetch all episodes in selected season (or all seasons)
        SearchRequest searchRequest = new SearchRequest();

        searchRequest.addParam("series_id", seriesId, false);
        searchRequest.seriesSearch = true;
        searchRequest.episodeSearch = true;
        searchRequest.setSort("episode_number,original_air_date,availability_time", "desc,desc,desc");

        final int SEVEN_DAYS_IN_SECONDS = 604800;
        searchRequest.addParam("timeslice", String.valueOf(SEVEN_DAYS_IN_SECONDS), false);
        searchRequest.setFilter(filter);
        if (StringUtils.isNotEmpty(seasonNumber)) {
            searchRequest.addParam("season_number", seasonNumber, false);
        }

        // The holder's first value is the episode source and its second is the request, which is
        // how fetchEpisodes and SeasonEpisodesCallable read it. No start_time is set here;
        // SeasonEpisodesCallable adds one.
        return new RequestHolder(5, source, searchRequest);
    }

    public ArrayList<ContentData> fetchEpisodes(RequestHolder qh) {
        ContentDataSource source = (ContentDataSource) qh.first;
        // Returns null when the factory produced no source.
        if (source == null) {
            return null;
        }
        source.setPageSize(100);

        ArrayList<ContentData> contentData = new ArrayList<>();
        EpgDmaManager epg = ((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager();
        // Pages of 100 are loaded until the source reports no more, and blockingGet blocks the
        // calling thread for each page. Only items inside the DMA are kept.
        do {
            List<ContentData> items = (List<ContentData>) source.load(qh.second).toList().blockingGet();
            for (ContentData cd : items) {
                if (epg.isInDma(cd, loadedCache)) {
                    contentData.add(cd);
                }
            }
        } while (source.isMoreAvailable());
        return contentData;
    }

    public rx.Single<EpisodeGroups> loadSeasonRange(String seasonNumber, String filter) {
        ModelTask seasonTask = new ModelTask(this, seasonNumber, filter, 0);

        // Only the first task is moved to the io scheduler. The callable has no subscribeOn, so it
        // runs on the thread that subscribes to the result.
        rx.Single seasonScheduled = rx.Single.fromCallable(seasonTask).subscribeOn(Schedulers.io());
        rx.Single encoreOnDemand = rx.Single.fromCallable(new SeasonEpisodesCallable(this, seasonNumber, filter));

        return rx.Single.zip(seasonScheduled, encoreOnDemand, new CallbackHub(11
        )).doOnSuccess(new EpgActionHandler(this, 2));
    }

}
