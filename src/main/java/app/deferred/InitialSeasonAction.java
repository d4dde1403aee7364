/*
 * Deferred action that, when run, fills the season view from the presenter's episodes model and
 * the season group captured at construction.
 */
package app.deferred;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.models.EpisodeGroups;

import functions.AdTask;

public final class InitialSeasonAction implements AdTask {
    public final SeasonPresenter presenter;
    public final EpisodeGroups season;

    public InitialSeasonAction(SeasonPresenter seasonPresenter, EpisodeGroups episodeGroups) {
        this.presenter = seasonPresenter;
        this.season = episodeGroups;
    }

    @Override
    public final void run() {
        SeasonPresenter seasonPresenter = this.presenter;
        seasonPresenter.getClass();
        EventHub.getInstance().debug("m", "Show initial set of season & episodes.");
        // The initial list is shown before a season is selected; the selected season name is the
        // model's first one, paired with the same captured group.
        seasonPresenter.view.showInitialSeason(seasonPresenter.model.episodesModel, this.season);
        seasonPresenter.view.showSeason(this.season, seasonPresenter.model.episodesModel.getFirstSeason());
    }
}
