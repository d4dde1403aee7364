package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.datasources.SearchRequestBuilder;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

import app.connect.component.ConnectComponentImpl;
import app.recents.RecentsEntry;
import com.symerex.client.rest.data.RecentsListItem;
import hu.akarnokd.rxjava3.interop.RxJavaInterop;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;

/**
 * A series on a details screen: its details and its episodes, fetched from the on-demand
 * catalogue.
 */
public class SeriesInfoModel {

    /** Season, then episode, ascending; an episode without numbers goes last. */
    public static final Comparator<ContentData> episodeComparator = (a, b) -> {
        int bySeason = Integer.compare(number(ContentDataUtils.getSeasonNumber(a)), number(ContentDataUtils.getSeasonNumber(b)));
        return bySeason != 0 ? bySeason
                : Integer.compare(number(ContentDataUtils.getEpisodeNumber(a)), number(ContentDataUtils.getEpisodeNumber(b)));
    };

    private static int number(String value) {
        try {
            return value == null || value.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public ContentData content;
    public final String seriesId;
    /** The profile whose series this is; null for the active profile. */
    public String profileId;
    /** The series' metadata root id, when the series is known only by it. */
    public String refType;
    public final String regions;
    public boolean filtered;
    public String configRegionId;
    public String channelCallSign;
    public List<String> channelIds = new ArrayList<>();

    public SeriesInfoModel(ContentData content, String regions) {
        this.content = content;
        this.seriesId = content.groupKey != null && !content.groupKey.isEmpty() ? content.groupKey : content.contentId;
        this.regions = regions;
    }

    public SeriesInfoModel(String seriesId, String regions) {
        this.seriesId = seriesId;
        this.regions = regions;
    }

    public SeriesInfoModel(String seriesId, String profileId, boolean filtered, String configRegionId,
                           String channelCallSign, List<String> channelIds) {
        this.seriesId = seriesId;
        this.profileId = profileId;
        this.filtered = filtered;
        this.configRegionId = configRegionId;
        this.regions = configRegionId;
        this.channelCallSign = channelCallSign;
        if (channelIds != null) this.channelIds = new ArrayList<>(channelIds);
    }

    /** Replaces the series content with freshly loaded details. */
    public void updateContent(ContentData content) {
        this.content = content;
    }

    /** Loads the series' details into content. */
    public rx.Completable load() {
        return RxJavaInterop.toV1Completable(fetchSeriesById(seriesId).doOnSuccess(series -> content = series).ignoreElement());
    }

    /**
     * The episode to resume, from the viewer's history (as the series loads log it: "Loading Episode to resume", and
     * a failure "Failed to acquire next episode based on user history"): of the series' playable episodes, the one the
     * profile's recents hold last, or the one after it once that was watched to the end. A series none of whose episodes
     * was watched fails with NoSuchElementException (a play then falls back to the latest episode). The series id is read
     * when the load runs, so a model without one (an episode of no series) fails this load only.
     */
    public SingleFlatMap<String, ContentData> fetchEpisodesForSeries(boolean includeUpcoming) {
        return new SingleFlatMap<>(Single.fromCallable(() -> seriesId), id -> fetchPlayableEpisodes(id, profileId, includeUpcoming, false).map(episodes -> {
            RecentsListItem last = null;
            for (RecentsEntry entry : ((ConnectComponentImpl) AppManager.appDependencies).getProfileRepository().getAll()) {
                if (id.equals(entry.item.series_id) && (last == null || entry.item.creation_time > last.creation_time)) last = entry.item;
            }
            for (int i = 0; last != null && i < episodes.size(); i++) {
                if (episodes.get(i).contentId.equals(last.ref_id) && (!last.completed || ++i < episodes.size())) return episodes.get(i);
            }
            throw new NoSuchElementException("No episode of series " + id + " to resume");
        }));
    }

    /**
     * The series' latest available episode: the last in season and episode order of its episodes that
     * {@link PlaybackEligibility#canPlay} lets play (the check the series pages' Play most recent makes), so an episode
     * still to air is passed over. Every caller takes one episode (the series' latest, to show or play); a series
     * without such an episode fails with NoSuchElementException.
     *
     * @param includeUpcoming false also leaves out every episode still to come, whether or not it could play
     * @param refresh true asks past the response cache
     */
    public static Single<ContentData> fetchEpisodes(String seriesId, String profileId, boolean includeUpcoming, boolean refresh) {
        return fetchPlayableEpisodes(seriesId, profileId, includeUpcoming, refresh).map(episodes -> episodes.get(episodes.size() - 1));
    }

    /** The series' episodes that may play, in season and episode order, as {@link #fetchEpisodes} picks from. */
    public static Single<List<ContentData>> fetchPlayableEpisodes(String seriesId, String profileId, boolean includeUpcoming, boolean refresh) {
        SearchRequest request = new SearchRequestBuilder(false).buildEpisodeSearchRequest(seriesId);
        request.setPageSize(100);
        if (profileId != null) request.profileId = profileId;
        if (refresh) request.cacheControl = "no-cache";
        return AppManager.Companion.getMainController().getOnDemandManager().searchDetailsWithLimit(request)
                .firstOrError()
                .map(results -> {
                    List<ContentData> episodes = new ArrayList<>();
                    for (ContentData episode : results.contents) {
                        if ((includeUpcoming || !episode.isFuture()) && PlaybackEligibility.canPlay(episode)) episodes.add(episode);
                    }
                    Collections.sort(episodes, episodeComparator);
                    if (episodes.isEmpty()) throw new NoSuchElementException("No playable episodes of series " + seriesId);
                    return episodes;
                });
    }

    public static Single<ContentData> fetchSeriesById(String seriesId) {
        return AppManager.Companion.getMainController().getOnDemandManager().fetchSeriesById(seriesId)
                .firstOrError()
                .map(results -> results.contents.get(0));
    }

    /** The series with this metadata root id, in the user's lineup and regions. */
    public static Single<ContentData> fetchSeriesDetailsV2(String metadataRootId, Boolean includeOnDemand) {
        ConnectComponentImpl component = (ConnectComponentImpl) AppManager.appDependencies;
        String regions = component.getProfileManager().getSortedUserRegion();
        return RxJavaInterop.toV3Observable(component.getGuideApi()
                        .getSeriesDetailsV2(null, includeOnDemand, metadataRootId, OttContentUtilsKt.getLineup(), regions))
                .firstOrError()
                .map(response -> ContentDataFactory.fromSeries(response.inventories.get(0)));
    }
}
