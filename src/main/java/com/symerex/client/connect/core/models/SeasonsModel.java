/*
 * Keeps a series' episodes grouped by season number and serves them as season tiles and per-season
 * episode lists. load defers to LoadSeriesRecordingsCallable. When cached is set, getEpisodes
 * reads the grouping map; otherwise it refetches the recordings and keeps those of the asked
 * season. getEpisodes and getAllEpisodes map their lists through a mapper and hand back RxJava 1
 * singles. getSeasons and getFirstSeason derive from the same map without fetching anything.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.cache.TaskCallable;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.util.StringUtils;

import app.sort2.ContentComparator;
import tilelist.ContentItem;
import io.reactivex.rxjava3.core.Single;
import app.sections.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
public final class SeasonsModel implements Section, SeasonsSource {

    public static final int DEFAULT_VALUE = 0;

    public final RecordingManager recordingManager;
    public final RecordingUtils recordingUtils;
    public final String seriesId;
    /**
     * Keys are season numbers as strings, and getSeasons, getSortedEpisodes and toString all read
     * this map, so key order is the HashMap's and not numeric.
     */
    public HashMap<String, List<ContentData>> episodesBySeason;
    /**
     * When true, getEpisodes answers straight from episodesBySeason and getAllEpisodes skips load.
     */
    public boolean cached = false;
    public ArrayList<ContentItem> seasons;
    /** The episodes of the series' shared refs as last loaded, sorted by channel within each batch of 50. */
    public List<ContentData> seasonEpisodes = new ArrayList<>();

    public SeasonsModel(final String seriesId, final RecordingManager recordingManager, final RecordingUtils utils) {
        this.seriesId = seriesId;
        this.recordingManager = recordingManager;
        this.recordingUtils = utils;
        this.episodesBySeason = new HashMap<>();
        this.seasons = new ArrayList<>();
    }

    @Override
    public final rx.Completable load() {
        LoadSeriesRecordingsCallable loader = new LoadSeriesRecordingsCallable(this);
        return rx.Completable.defer(loader);
    }

    @Override
    public final rx.Single<EpisodeGroups> getEpisodes(final String seasonNumber) {
        final Single episodes;
        if (this.cached) {
            episodes = Single.just(this.getSortedEpisodes(seasonNumber));
        } else {
            SeasonsModelCallable callable = new SeasonsModelCallable(this, 0);
            // Deferring builds the fetch per subscription, so each subscriber triggers a fresh
            // recordings request.
            io.reactivex.rxjava3.internal.operators.observable.ObservableDefer source = new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer<>(callable);
            SeasonNumberPredicate predicate = new SeasonNumberPredicate(seasonNumber);
            episodes = new io.reactivex.rxjava3.internal.operators.observable.ObservableFilter<>(source, predicate).toList();
        }

        ContentMapper mapper = new ContentMapper(7);
        // The RxJava 3 chain is bridged to the v1 Single that the interface declares.
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(episodes, mapper));
    }

    /** The series' recordings one by one, fetched anew on each subscription. */
    public final io.reactivex.rxjava3.core.Observable<ContentData> getRecordingForSeason() {
        return new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer<>(new SeasonsModelCallable(this, 0));
    }

    @Override
    public final List<ContentItem> getSeasons() {
        ArrayList<ContentItem> bySeason = new ArrayList<>();

        for (String season : episodesBySeason.keySet()) {
            ArrayList<ContentData> episodes = getSortedEpisodes(season);
            // Seasons with no episodes get no tile, so the tile count can be lower than the number
            // of keys.
            if (StringUtils.hasItems(episodes)) {
                bySeason.add(new ContentItem(season, episodes.size(), true));
            }
        }
        return bySeason;
    }

    @Override
    public final String getFirstSeason() {
        final List<ContentItem> contentItemList = this.getSeasons();
        // The map's iteration order is undefined, so the tiles are sorted before the first one is
        // taken.
        Collections.sort(contentItemList, new ContentComparator());

        if (StringUtils.hasItems(contentItemList)) {
            return contentItemList.get(0).getName();
        }

        // An empty string stands for no season having any episodes.
        return "";
    }

    @Override
    public final rx.Single<EpisodeGroups> getAllEpisodes() {
        TaskCallable callable = new TaskCallable(this, 3);
        rx.Single recordings = rx.Single.fromCallable(callable);

        // Loads the seasons first unless they are already cached.
        return (!this.cached ? this.load().andThen(recordings) : recordings)
                .map(new ContentDataMapper(5));
    }

    public final ArrayList<ContentData> getSortedEpisodes(final String seasonNumber) {
        ArrayList<ContentData> episodes = new ArrayList<>();
        // The stored list is copied before sorting, so the map keeps its own order; an unknown
        // season gives a new empty list.
        if (StringUtils.isNotEmpty(episodesBySeason.get(seasonNumber))) {
            episodes.addAll(episodesBySeason.get(seasonNumber));
            Collections.sort(episodes, SeriesInfoModel.episodeComparator);
        }
        return episodes;
    }

    @Override
    public final String toString() {
        // Keys are joined with no separator: seasons 1 and 2 give Seasons: S:1S:2, in the map's
        // order.
        return "Seasons: " + episodesBySeason.keySet().stream().map(season -> "S:" + season).collect(Collectors.joining());
    }
}
