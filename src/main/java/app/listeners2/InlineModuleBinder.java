/*
 * Binds an info panel for episode, movie or series recording models into a guide row view. The
 * constructor builds three info presenters that share one recording entry point and one action
 * callback, and maps each model class to its presenter. bind picks the presenter from the playback
 * source's class, creates and binds a view holder, attaches its view to the guide row, and
 * remembers that row and holder. unbind releases the holder only when asked about that same row,
 * and hides the row in every case. openDetails starts playback of the content.
 */
package app.listeners2;

import app.callback.GuideRowView;
import app.callback.InlineCallbacks;
import app.callback.PlaybackSource;
import app.mainmenu.ActivityHost;
import app.zaldafen.PlaybackLauncher;
import app.seasons.EpisodeInfoPresenter;
import app.seasons.MovieInfoPresenter;
import app.seasons.SeriesInfoPresenter;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.models.MovieInfoModel;
import com.symerex.client.connect.core.models.SeriesRecordingModel;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint;

/**
 * Binds inline presenters to any GuideRowView
 */
public class InlineModuleBinder implements InlineCallbacks
{
    public final PlaybackCallbacks environment;
    public final ActivityHost navigator;
    public final androidx.leanback.widget.ClassPresenterSelector presenterSelector;

    public static final int defaultIndex = 0;

    /**
     * The row and row view holder of the last successful bind, set by bind and cleared by unbind;
     * both stay null until a bind succeeds.
     */
    public GuideRowView boundView;
    /** The screen's side of the panel; its "more info" action opens the content (action 2). */
    public com.symerex.client.connect.tv.modules.InlineModules.InlineListener listener;
    public RowPresenter.ViewHolder boundViewHolder;

    public InlineModuleBinder(PlaybackCallbacks environment, ActivityHost navigator)
    {
        this.navigator = navigator;
        this.environment = environment;
        FragmentActivity activity = ((FragmentNavigator) navigator).getActivity();
        TVRecordingEntryPoint recordingEntryPoint = new TVRecordingEntryPoint(environment, navigator);
        // One callback built around this binder is shared by all three presenters.
        t0.InlineModuleActionListener actionCallback = new t0.InlineModuleActionListener(this, 12);
        EpisodeInfoPresenter episodePresenter = new EpisodeInfoPresenter(activity, recordingEntryPoint, actionCallback, true);
        MovieInfoPresenter moviePresenter = new MovieInfoPresenter(activity, recordingEntryPoint, actionCallback, true);
        SeriesInfoPresenter seriesPresenter = new SeriesInfoPresenter(activity, recordingEntryPoint, actionCallback, true);
        androidx.leanback.widget.ClassPresenterSelector selector = new androidx.leanback.widget.ClassPresenterSelector();
        selector.addClassPresenter(EpisodeInfoModel.class, episodePresenter);
        selector.addClassPresenter(MovieInfoModel.class, moviePresenter);
        selector.addClassPresenter(SeriesRecordingModel.class, seriesPresenter);

        presenterSelector = selector;
    }

    @Override
    public final void unbind(GuideRowView guideRowView)
    {
        // Only the remembered row has its holder unbound; any other row is just hidden.
        if(guideRowView.equals(boundView))
        {
            // The presenter is found again from the holder's row object, the same object passed to
            // bind.
            final Presenter presenter =presenterSelector.getPresenter(boundViewHolder.getRowObject());
            if(presenter!=null)
                presenter.onUnbindViewHolder(boundViewHolder);

            boundViewHolder = null;
            boundView = null;
        }
        guideRowView.hide();
    }

    @Override
    public final void bind(GuideRowView guideRowView, PlaybackSource playbackSource)
    {
        final ContentData contentData = playbackSource.getCurrent();
        // The presenter is selected by the playback source's own class, so the source must be one
        // of the three mapped model types.
        RowPresenter presenter = (RowPresenter)
                presenterSelector.getPresenter(playbackSource);

        if(presenter == null)
        {
            // With no matching presenter, a warning is logged and the row and the remembered bind
            // are left untouched.
            EventHub.getInstance().warn("b", "No Inline Module Presenter created for: " + contentData);
            return;
        }

        // Each bind creates a new view holder inside the guide row's view.
        Presenter.ViewHolder presenterViewHolder = presenter.onCreateViewHolder(guideRowView.getView());

        presenter.onBindViewHolder(presenterViewHolder, playbackSource);
        guideRowView.attachView(presenterViewHolder.view);

        // The row view holder is kept so unbind can later release the same holder.
        boundViewHolder = presenter.getRowViewHolder(presenterViewHolder);
        boundView = guideRowView;
    }

    public void openDetails(ContentData contentData)
    {
        // Whether the content is airing now is passed as the launcher's last flag.
        PlaybackLauncher.playContent(contentData, navigator, environment, contentData.isAiringNow());
    }

    @Override
    public void openLiveDetails(ContentData contentData)
    {
        throw null;
    }

    @Override
    public void onDetach()
    {

    }
}
