/*
 * Display operations that SeasonPresenter and its deferred actions call with loaded page, season
 * and episode data.
 */
package app.deferred;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.EpisodeGroups;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.models.SeasonsSource;
import com.symerex.client.connect.core.models.SeriesRecordingModel;

import java.util.List;

public interface SeasonView {

    void showError(Throwable error);

    /**
     * seasonName may be empty when the group holds every episode, because loadSeason passes its
     * argument through unchanged.
     */
    void showSeason(EpisodeGroups episodeGroups, String seasonName);

    void showInitialSeason(SeasonsSource seasonsSource, EpisodeGroups episodeGroups);

    void showContent(ContentData contentData);

    void showEpisodeInfo(EpisodeInfoModel episodeInfoModel);

    void showContentList(List<ContentData> list);

    void showReference(SeriesRecordingModel seriesRecordingModel);
}
