/*
 * Handles focus changes on a season header. When season auto-select is on and the season was not
 * selected at bind time, gaining focus cancels the presenter's pending load and schedules a new
 * one for this season's name after 300 ms; losing focus only cancels. The delayed value is
 * observed on the main thread and passed to SwitchingConsumer, with errors going to ErrorConsumer.
 * The focus host must be a SeriesEpisodeDetailsFragment, or the cast fails.
 */
package app.seasons;

import android.view.View;

import com.fortcollins.tv.platform.R;

import tilelist.ContentItem;
import seasons.ContentHost;
import app.deferred.ErrorConsumer;
import app.deferred.SeasonPresenter;
import app.deferred.SwitchingConsumer;
import tv.details.series.SeriesEpisodeDetailsFragment;
import app.flags.FeatureOverrides;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.ObservableJust;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class SeasonFocusListener implements View.OnFocusChangeListener {
    public final SeasonHeaderPresenter presenter;
    public final boolean wasSelected;
    public final ContentItem season;

    public SeasonFocusListener(SeasonHeaderPresenter presenter, boolean wasSelected, ContentItem season) {
        this.presenter = presenter;
        this.wasSelected = wasSelected;
        this.season = season;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        SeasonHeaderPresenter this_ = this.presenter;
        // wasSelected is fixed at bind time; for the season that was selected then, focus changes
        // do nothing.
        if (FeatureOverrides.SeasonAutoSelect.isSeasonAutoSelect() && !this.wasSelected) {
            if (hasFocus) {
                ContentHost focusHost = this_.focusHost;
                String seasonTitle = this.season.getName();
                SeasonPresenter detailsPresenter = ((SeriesEpisodeDetailsFragment) focusHost).detailsPresenter;
                // Disposing first means only the most recently focused season can still load. For
                // example, if focus moves from season A to B within 300 ms, A's load is cancelled
                // and only B's runs.
                detailsPresenter.disposeLoad();
                io.reactivex.rxjava3.core.Observable source = io.reactivex.rxjava3.core.Observable.just(seasonTitle);
                if (FeatureOverrides.SeasonAutoSelect.isIntervalEnabled() != null && FeatureOverrides.SeasonAutoSelect.isIntervalEnabled()
                        && Boolean.TRUE.equals(FeatureOverrides.SeasonAutoSelect.isIntervalEnabled())) {
                    FeatureOverrides.getNumberPref(R.string.pref_season_auto_select_interval_value);
                }
                // Delay the season load so that quickly moving focus across seasons does not load each one.
                long delay = 300;
                TimeUnit unit = TimeUnit.MILLISECONDS;
                io.reactivex.rxjava3.core.Scheduler scheduler = io.reactivex.rxjava3.schedulers.Schedulers.computation();
                Objects.requireNonNull(unit, "unit is null");
                Objects.requireNonNull(scheduler, "scheduler is null");
                // The subscription is stored on the presenter so that the next disposeLoad call
                // can cancel this delayed load before it fires.
                detailsPresenter.disposable = (io.reactivex.rxjava3.internal.observers.LambdaObserver) new io.reactivex.rxjava3.internal.operators.observable.ObservableDelay<>(source, delay, unit, scheduler, false).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SwitchingConsumer(0, detailsPresenter, seasonTitle), new ErrorConsumer(detailsPresenter, 1), Functions.EMPTY_ACTION);
            } else {
                ((SeriesEpisodeDetailsFragment) this_.focusHost).detailsPresenter.disposeLoad();
            }
        }
    }
}
