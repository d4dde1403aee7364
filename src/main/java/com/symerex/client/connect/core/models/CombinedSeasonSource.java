/*
 * Merges the seasons and episodes of a series from a search-based SeasonDataSource and a
 * recording-based SeasonsModel. load starts both loads together and runs MultiplexedTask(this, 3)
 * once both finish. getEpisodes and getAllEpisodes zip the two sources' EpisodeGroups through a
 * combiner. mergeSeasonResults deduplicates the playable episodes, sorts them with
 * SeriesInfoModel.episodeComparator, and drops upcoming season-source episodes already covered by
 * a playable one. getSeasons hands out the combinedItems list itself, so callers see whatever is
 * later put into it.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.CallbackDispatcher;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.lifecycle.MultiplexedTask;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;

import tilelist.ContentItem;
import app.sections.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;


/**
 * Combines a source for seasons through a {@link SeasonDataSource} and
 * a source for seasons through the {@link SeasonsModel} that removes the
 * duplication between sources.
 */
public final class CombinedSeasonSource implements Section, SeasonsSource {

    public final SeasonDataSource seasonSource;
    public final SeasonsModel recordingSource;
    public final ArrayList<ContentItem> combinedItems;

    public CombinedSeasonSource(String seriesId, String filter, boolean liveOnly) {
        SeasonDataSource source = new SeasonDataSource(seriesId, filter, liveOnly);
        SeasonsModel model = new SeasonsModel(seriesId, RecordingManager.INSTANCE, RecordingUtils.INSTANCE);

        this.combinedItems = new ArrayList<>();
        this.seasonSource = source;
        this.recordingSource = model;
    }

    public static EpisodeGroups mergeSeasonResults(
            CombinedSeasonSource _this, EpisodeGroups seasonSourceEpisodes, EpisodeGroups recordingSourceEpisodes) {
        // Season-source episodes are added first, so when both sources hold the same episode the
        // season-source copy is the one kept.
        ArrayList<ContentData> candidates = new ArrayList<>();
        candidates.addAll(seasonSourceEpisodes.playableEpisodes);
        candidates.addAll(recordingSourceEpisodes.playableEpisodes);

        // Keep one entry per shared ref id, or per program id when there is none
        ArrayList<ContentData> filteredPlayableWithAllEpisodes = new ArrayList<>();
        HashSet<String> series = new HashSet<>();
        HashSet<String> programs = new HashSet<>();
        for (ContentData cd : candidates) {
            // An episode is identified by its shared ref id when that is non-empty, otherwise by
            // the recording's program_id, otherwise by its contentId. For example, A and B both
            // with ref "s1" keep only A. C with no ref and contentId "p1" and D with a recording
            // of program "p1" keep only C. An entry with neither id is dropped.
            String seriesProg = cd.getSharedRefId();
            Recording recording = cd.recording;
            String progId;
            if (recording != null) {
                progId = recording.program_id;
            } else {
                progId = cd.contentId;
            }
            if (StringUtils.isNotEmpty(seriesProg)) {
                if (series.contains(seriesProg)) {
                    continue;
                }
                // Only the ref id is recorded here, so a later entry with no ref but the same
                // program id is still kept.
                series.add(seriesProg);
                filteredPlayableWithAllEpisodes.add(cd);
            } else {
                if (StringUtils.isNotEmpty(progId)) {
                    if (programs.contains(progId)) {
                        continue;
                    }
                    programs.add(progId);
                    filteredPlayableWithAllEpisodes.add(cd);
                }
            }
        }

        Collections.sort(filteredPlayableWithAllEpisodes, SeriesInfoModel.episodeComparator);

        ArrayList<ContentData> uniqueFutureEpisodes = new ArrayList<>();
        HashSet<String> programsAvailable = new HashSet<>();
        HashSet<String> seriesAvailable = new HashSet<>();
        // The lookup sets hold the contentId and non-empty shared ref of each kept item; a
        // recording's program_id is not added to programsAvailable.
        if (StringUtils.hasItems(filteredPlayableWithAllEpisodes)) {
            for (ContentData _f : filteredPlayableWithAllEpisodes) {
                programsAvailable.add(_f.contentId);
                if (StringUtils.isNotEmpty(_f.getSharedRefId())) {
                    seriesAvailable.add(_f.getSharedRefId());
                }
            }
        }
        /* episodes returned from seasonSource might contain duplicates that already
         * have a recorded episodes. This will filter them out only for future episodes, 
         * because current are handled above
         */
        for (ContentData cd : seasonSourceEpisodes.upcomingEpisodes) {
            // An upcoming episode survives only when neither its contentId nor its shared ref
            // matches a playable one. A null or empty ref cannot match because only non-empty refs
            // were added. Upcoming episodes from the recording source are not carried over.
            if (!programsAvailable.contains(cd.contentId)
            && !seriesAvailable.contains(cd.getSharedRefId())) {
                uniqueFutureEpisodes.add(cd);
            }
        }
        Collections.sort(uniqueFutureEpisodes, SeriesInfoModel.episodeComparator);
        return new EpisodeGroups(filteredPlayableWithAllEpisodes, uniqueFutureEpisodes);
    }

    @Override
    public rx.Completable load() {
        // Completable.merge subscribes to both loads at once and completes when both have. If
        // either fails, the merged task fails and MultiplexedTask does not run.
        return rx.Completable.merge(this.seasonSource.load(), this.recordingSource.load()).doOnCompleted(new MultiplexedTask(this, 3));
    }

    @Override
    public rx.Single<EpisodeGroups> getEpisodes(String selectedSeason) {
        // Each source falls back to an empty EpisodeGroups on error, so one failing source still
        // yields the other's episodes.
        return rx.Single.zip(
                seasonSource.getEpisodes(selectedSeason).onErrorResumeNext(
                        rx.Single.just(new EpisodeGroups(new ArrayList()))),
                recordingSource.getEpisodes(selectedSeason).onErrorResumeNext(
                        rx.Single.just(new EpisodeGroups(new ArrayList()))),
                (rx.functions.Func2) new androidx.media3.exoplayer.x_2(this, 16));
    }

    @Override
    public List<ContentItem> getSeasons() {
        return combinedItems;
    }

    @Override
    public String getFirstSeason() {
        // Returns an empty string, not null, when there are no seasons.
        return combinedItems.isEmpty() ? "" : combinedItems.get(0).getName();
    }

    @Override
    public rx.Single<EpisodeGroups> getAllEpisodes() {
        // Unlike getEpisodes there is no error fallback, so a failure in either source fails the
        // whole result.
        return rx.Single.zip(seasonSource.getAllEpisodes(), recordingSource.getAllEpisodes(),
                new CallbackDispatcher(this, 6));
    }

}
