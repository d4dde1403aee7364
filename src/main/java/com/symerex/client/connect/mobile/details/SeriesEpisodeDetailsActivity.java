/*
 * Shows a details page for a series or a single episode as a vertical list of modules held in
 * items and drawn by one ModuleAdapter. onStartupReady builds an EpisodeState for the requested id
 * and type and starts a load through the SeasonPresenter, and the SeasonView methods then fill the
 * list by position. Index 0 holds the header (episode info or series info), index 1 the season
 * selector, episode rows begin at index 2, and the recommendation row is appended last. Every
 * change to items is followed by the matching adapter notification, and the running load
 * subscription is disposed when it is replaced or when the activity is destroyed.
 */
package com.symerex.client.connect.mobile.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.j_2;
import androidx.appcompat.widget.v0_2;
import androidx.recyclerview.widget.LinearLayoutManager;

import ui.alert.ErrorAlert;
import app.connect.component.ConnectComponentImpl;
import app.deeplink.DeepLinkUrls;
import app.details.DetailsActivity;
import episodes.EpisodeSectionPresenter;
import episodes.SectionTitlePresenter;
import app.errors.ErrorCodeBuilder;
import app.dialog.DismissActionHandler;
import app.localization.LocalizedStrings;
import modules.ModuleAdapter;
import modules.ModuleCallback;
import modules.PresenterItem;
import app.modules.PosterHorizontalFreeScrollModuleAdapter;
import app.deferred.EpisodeState;
import app.deferred.SeasonPresenter;
import app.deferred.SeasonView;
import tilelist.ContentItem;
import tilelist.ModuleSection;
import app.series.info.EpisodeAdapterDelegate;
import app.series.info.EpisodeInfoDelegate;
import app.series.info.SeasonSelectorDelegate;
import app.series.info.SeriesInfoAdapter;

import com.fortcollins.tv.platform.R;
import com.symerex.client.auth.ActionRunnable;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.models.EpisodeGroups;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.models.SeasonsSource;
import com.symerex.client.connect.core.models.SeriesRecordingModel;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.EdgeFadePostprocessor;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.ImageUtils;
import com.symerex.client.connect.mobile.playback.MobileZaldaFen;
import com.symerex.client.connect.mobile.util.ContentInfoOverlay;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SeriesEpisodeDetailsActivity extends DetailsActivity implements SeasonView, ModuleCallback {
    /**
     * Position of the header module; replaceFirstItem swaps whatever sits here.
     */
    public static final int ZERO_INDEX = 0;
    /**
     * One postprocessor instance, shared by the wallpaper and subheading branches of
     * loadBackgroundImage.
     */
    public final EdgeFadePostprocessor imageTransform = new EdgeFadePostprocessor(375);
    /**
     * Backing list of the adapter, which reads it directly, so any add, set or remove must be
     * paired with a notify call or the list and the screen drift apart.
     */
    public ArrayList<PresenterItem> items;
    public ModuleAdapter adapter;
    /**
     * Set only while an episode header is at index 0; showReference clears it, so
     * updateHeaderLayout skips the tablet image lookup for a series header.
     */
    public EpisodeInfoDelegate wallpaperHeader;
    public SeasonPresenter presenter;
    /**
     * Rebuilt on each startup load; onItemUpdated and the home button read loader.seriesModel, so
     * they assume onStartupReady has already run.
     */
    public EpisodeState loader;

    public final LocalizedStrings stringProvider = ((ConnectComponentImpl) AppManager.component).getNetworkConfig();

    /**
     * Subscription of the load in progress, kept so it can be disposed before a new load starts
     * and in onDestroy.
     */
    public io.reactivex.rxjava3.disposables.Disposable disposable;

    /**
     * The title argument is not used: the bar is shown with an empty title and no up arrow.
     */
    @Override
    public final void configureActionBar(String title) {
        setupToolbar();

        ActionBar action_bar = getSupportActionBar();
        if (action_bar != null) {
            action_bar.show();
            action_bar.setDisplayHomeAsUpEnabled(false);
            action_bar.setTitle("");
        }
    }

    @Override
    public final void onStartupReady() {
        // The page is reloaded when nothing is loaded yet or the page was not opened to play; with
        // content present and shouldStartPlayback set, nothing happens here.
        if (content == null || !configState.shouldStartPlayback) {
            // Rows from an earlier load are dropped and the list redrawn before the new load fills
            // it.
            if (!items.isEmpty()) {
                items.clear();
                refreshUI(null);
            }

            EventHub.getInstance().debug("SeriesEpisodeDetailsActivity", "Initialize Series/Episode page with refId={}, refType={}",
                    contentId, refType);
            pendingTarget = ((ConnectComponentImpl) AppManager.component).getEpgDmaManager().getTarget();
            loader = new EpisodeState(contentId, refType, preferredNetwork, pendingTarget);
            presenter.model = loader;
            // Disposing the previous subscription keeps an older load from delivering results into
            // the list the new load is building.
            if (disposable != null) {
                disposable.dispose();
            }
            // Reached only when content is still null, since otherwise the outer test already
            // required shouldStartPlayback to be false.
            if (configState.shouldStartPlayback) {
                // Load the episode info off the main thread and hand the result to the presenter
                disposable = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable((loader.episodeInfo = loader.buildEpisodeInfo()).load())
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ActionRunnable(presenter, 3), new DispatchAdapter(presenter, 1));
            } else {
                disposable = presenter.loadContent();
            }
        }
    }

    @Override
    public final void showError(Throwable t) {
        // A null diagnostic code leaves the alert's code text empty; otherwise a "NET" code
        // carrying the subcode is built and its description shown.
        Integer errorCode = RestUtil.diagnosticCode(t);
        String message;
        if (errorCode == null) {
            message = "";
        } else {
            ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("NET");
            errorInfo.subcode = errorCode;
            errorInfo.recordError(t);
            message = errorInfo.describe();
        }

        ErrorAlert.Builder errorBuilder = new ErrorAlert.Builder("Failed to load page with error: " + t);
        errorBuilder.setCode(message);
        errorBuilder.useOkOnly();
        errorBuilder.checkNetworkError(this);
        errorBuilder.dismissListener = new DismissActionHandler(this, 1);
        errorBuilder.showIn(this);
    }

    public final void openShowsDeepLink() {
        // Opens the shows path on the deep-link base with isDeepLink=false, clearing activities
        // above an existing target in the task.
        j_2.openDeepLink(this, DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_shows) + "?isDeepLink=false",
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Groups the episodes into one section module at the given position; position must not exceed
     * items.size(), so callers using 2 need the header and selector already in place.
     */
    public final void addEpisodeSection(ArrayList<ContentData> episodes, String sectionTitle, int position) {
        // An empty list adds nothing, so no empty section is drawn.
        if (StringUtils.isEmpty(episodes)) {
            return;
        }

        EpisodeAdapterDelegate moveListener = new EpisodeAdapterDelegate();
        moveListener.adapter = this;

        ArrayList<Object> modelList = new ArrayList<>();
        for (ContentData episode : episodes) {
            modelList.add(new EpisodeInfoModel(episode));
        }

        EpisodeSectionPresenter.SectionModel sort = new EpisodeSectionPresenter.SectionModel(modelList, sectionTitle, moveListener, this);
        PresenterItem item = new PresenterItem<>(sort, new EpisodeSectionPresenter());

        items.add(position, item);
        adapter.notifyItemInserted(position);
    }

    public final void replaceFirstItem(PresenterItem adder) {
        if (!items.isEmpty()) {
            // Reports a removal plus an insertion rather than a change, so the new header is bound
            // as a new row.
            items.set(ZERO_INDEX, adder);
            adapter.notifyItemRangeRemoved(ZERO_INDEX, 1);
            adapter.notifyItemInserted(ZERO_INDEX);
            // Scrolls toward index 1, just below the new header.
            recyclerView.smoothScrollToPosition(ZERO_INDEX + 1);
            recyclerView.postDelayed(new v0_2(this, 13), 25);
        } else {
            items.add(adder);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On tablets the header's visible image and progress bar are taken from the episode header's
     * view holder; then the resume progress of the current content is drawn if a progress bar is
     * known.
     */
    public final void updateHeaderLayout() {
        if (AppManager.isTablet() && wallpaperHeader != null) {
            EpisodeInfoDelegate.ViewHolder holder = wallpaperHeader.viewHolder;
            // Use whichever header image is currently shown
            ImageView image = holder.primaryImage;
            if (image.getVisibility() != View.VISIBLE) {
                image = holder.fallbackImage;
                if (image.getVisibility() != View.VISIBLE) {
                    image = null;
                }
            }
            primaryImage = image;
            infoProgressBar = holder.progressBar;
        }

        ContentData content = this.content;
        if (infoProgressBar != null) {
            // Only the first two values of the returned array are passed on.
            int[] progress = ClientUtils.getResumeProgress(content);
            updateProgress(progress[0], progress[1]);
        }
    }

    /**
     * Picks a background on mobile only, in this order: a "wallpaper" image with the edge fade,
     * else the content image when a subheading is present, else a "poster" image without the fade.
     * With none of these, primaryImage keeps its current visibility.
     */
    public final void loadBackgroundImage(ContentData content) {
        if (!AppManager.isMobile()) {
            return;
        }
        ImageData wallpaperImageData = ImageUtils.getImageData(content, "wallpaper");
        if (wallpaperImageData != null) {
            primaryImage.setVisibility(View.VISIBLE);
            FrescoImage.Builder builder = new FrescoImage.Builder(primaryImage);
            builder.setFromImageData(wallpaperImageData);
            builder.setIntegerDimensions(R.integer.bg_wallpaper_width, R.integer.bg_wallpaper_height);
            builder.aspect = FrescoImage.ImageAspect.WALLPAPER;
            builder.postprocessor = imageTransform;
            builder.apply();
        } else if (StringUtils.isNotBlank(content.subheading)) {
            primaryImage.setVisibility(View.VISIBLE);
            FrescoImage.Builder builder = new FrescoImage.Builder(primaryImage);
            builder.setFromContent(content);
            builder.setIntegerDimensions(R.integer.landscape_wallpaper_width, R.integer.landscape_wallpaper_height);
            builder.postprocessor = imageTransform;
            builder.apply();
        } else {
            wallpaperImageData = ImageUtils.getImageData(content, "poster");
            if (wallpaperImageData != null) {
                primaryImage.setVisibility(View.VISIBLE);
                FrescoImage.Builder builder = new FrescoImage.Builder(primaryImage);
                builder.setFromImageData(wallpaperImageData);
                builder.setIntegerDimensions(R.integer.landscape_wallpaper_width, R.integer.landscape_wallpaper_height);
                builder.apply();
            }
        }
    }

    @Override
    public final void showSeason(EpisodeGroups groups, String season_name) {
        // Clears the episode rows of the previous season before adding those of the new one.
        setSpinnerVisible(false);
        if (StringUtils.isNotEmpty(items)) {
            if (AppManager.isMobile()) {
                ArrayList<PresenterItem> listToDelete = new ArrayList<>();

                // Index 0 (the header) is never removed; on mobile, episode rows and the upcoming
                // title row (a String) are collected from index 1 on.
                if (items.size() > 1) {
                    for (int i = 1; i < items.size(); i++) {
                        if (items.get(i).data instanceof EpisodeInfoModel ||
                                items.get(i).data instanceof String) {
                            listToDelete.add(items.get(i));
                        }
                    }
                }
                if (!listToDelete.isEmpty()) {
                    items.removeAll(listToDelete);
                    // The removal is reported from index 2 onward, so the collected rows are
                    // expected to sit together starting there.
                    adapter.notifyItemRangeRemoved(2, listToDelete.size());
                }
            } else {
                // Walks backward from the last row down to index 2, so removing a row never shifts
                // an index still to be checked; with five rows, indices 4, 3 and 2 are checked.
                int s = items.size();
                while (s > 2) {
                    s--;
                    if (items.get(s).data instanceof EpisodeSectionPresenter.SectionModel) {
                        items.remove(s);
                        adapter.notifyItemRangeRemoved(s, 1);
                    }
                }
            }
        }

        if (groups != null) {
            int error_code;
            // 1 marks a season with neither playable nor upcoming episodes, which falls through to
            // the debug log below.
            if (groups.playableEpisodes.isEmpty() && groups.upcomingEpisodes.isEmpty()) {
                error_code = 1;
            } else {
                error_code = 0;
            }
            if (error_code == 0) {
                if (AppManager.isMobile()) {
                    // Mobile uses one flat row per episode: playable episodes, then a title row if
                    // any are upcoming, then the upcoming episodes. For example, 4 playable and 2
                    // upcoming give 7 rows, inserted at indices 2 to 8.
                    ArrayList<PresenterItem> episodePresenterItems = new ArrayList<>();

                    for (ContentData episode : (List<ContentData>) groups.playableEpisodes) {
                        EpisodeInfoModel modelMobileEpisode = new EpisodeInfoModel(episode);
                        EpisodeAdapterDelegate moveListener = new EpisodeAdapterDelegate();
                        moveListener.adapter = this;
                        episodePresenterItems.add(new PresenterItem<>(modelMobileEpisode, moveListener));
                    }
                    if (AppManager.isMobile() && StringUtils.isNotEmpty(groups.upcomingEpisodes)) {
                        String mobileTitle = stringProvider.getResolvedString(
                                R.string.upcoming_episodes_title);
                        episodePresenterItems.add(new PresenterItem<>(mobileTitle, new SectionTitlePresenter()));
                    }
                    for (ContentData episode : (List<ContentData>) groups.upcomingEpisodes) {
                        EpisodeInfoModel modelMobileEpisode = new EpisodeInfoModel(episode);
                        EpisodeAdapterDelegate moveListener = new EpisodeAdapterDelegate();
                        moveListener.adapter = this;
                        episodePresenterItems.add(new PresenterItem<>(modelMobileEpisode, moveListener));
                    }

                    items.addAll(2, episodePresenterItems);
                    adapter.notifyItemRangeInserted(2, episodePresenterItems.size());
                } else {
                    // Other devices get up to two section modules; the upcoming section goes to
                    // index 3 after a playable section, or to 2 when there is no playable section,
                    // since addEpisodeSection skips empty lists.
                    ArrayList<ContentData> playableEpisodes = new ArrayList<>(groups.playableEpisodes);
                    addEpisodeSection(playableEpisodes, "", 2);
                    ArrayList<ContentData> upcomingEpisodes = new ArrayList<>(groups.upcomingEpisodes);
                    addEpisodeSection(upcomingEpisodes, stringProvider.getResolvedString(
                            R.string.upcoming_episodes_title), StringUtils.isNotEmpty(groups.playableEpisodes) ? 3 : 2);
                }
                return;
            }
        }
        // Reached when groups is null or both lists are empty.
        EventHub.getInstance().debug("SeriesEpisodeDetailsActivity", "No episodes available.");
    }

    @Override
    public final void showInitialSeason(SeasonsSource seasonsSource, EpisodeGroups groups) {
        // The season selector is inserted at index 1 only when the first season has episodes; this
        // needs the header already at index 0.
        if (groups != null && (StringUtils.isNotEmpty(groups.upcomingEpisodes)
                || StringUtils.isNotEmpty(groups.playableEpisodes))) {
            SeasonSelectorDelegate adapter = new SeasonSelectorDelegate();
            adapter.adapter = this;
            PresenterItem item = new PresenterItem<>(seasonsSource, adapter);
            items.add(1, item);
            this.adapter.notifyItemInserted(1);
        }
    }

    @Override
    public final void showContent(ContentData content) {
        this.content = content;
        // Keeps the playback config in step with the page's content before the shared update runs.
        configState.setContent(content);
        postContentUpdate();
    }

    @Override
    public final String getScreenName() {
        // The screen name follows the loaded content's refType; before anything is loaded it is
        // empty.
        if (content == null) {
            return "";
        } else if (content.refType.equals("series")) {
            return "Series Details";
        } else {
            return "Episode Details";
        }
    }

    @Override
    public final void showEpisodeInfo(EpisodeInfoModel en) {
        // For a series page the spinner stays on here; showSeason and showContentList hide it.
        if (!"series".equals(refType)) {
            setSpinnerVisible(false);
        }

        this.content = en.getEpisode2();
        EventHub.getInstance().currentContent.updateContentData(this.content);
        logScreenView(getScreenName());

        // A new header delegate each time, so updateHeaderLayout reads the view holder of the
        // header now shown.
        wallpaperHeader = new EpisodeInfoDelegate(recordingsManager);

        PresenterItem item = new PresenterItem<>(en, wallpaperHeader);
        replaceFirstItem(item);
        loadBackgroundImage(this.content);
        // As showContent: a page opened to play (a recorded episode's play) plays the episode once it has loaded.
        configState.setContent(this.content);
        postContentUpdate();
    }

    @Override
    public final void onItemUpdated(int viewId, Object tile) {
        switch (viewId) {
            case 5:
                // Stores the chosen tile as the page content and starts playback of it.
                MobileZaldaFen.resolvePlayback(this, this.content = (ContentData) tile, null, false);
                break;
            case 3:
                // A season pick shows the spinner and loads that season by name; a null item or
                // one without a name is ignored.
                ContentItem item = (ContentItem) tile;
                if (item != null && item.getHasName()) {
                    setSpinnerVisible(true);
                    presenter.loadSeason(item.getName());
                }
                break;
            case 2:
                ContentData ep = (ContentData) tile;
                // Any running playback is reset before the page switches to the chosen episode,
                // whose id and type replace the page's.
                if (playbackController != null && playbackController.fragment != null) {
                    playbackController.fragment.resetPlayback();
                }
                this.contentId = ep.contentId;
                this.refType = ep.refType;
                presenter.loadEpisodeInfo(ep);
                break;
            case 4:
                ContentData info = (ContentData) tile;
                // Shows the info overlay for the tile on top of the main layout.
                ContentInfoOverlay.INSTANCE.showContentInfo(this, info,
                        findViewById(R.id.main_layout));
                break;
            case 1:
                if (AppManager.isMobile()) {
                    // On mobile the header progress bar is hidden before the series header
                    // replaces the episode header.
                    infoProgressBar.setVisibility(View.GONE);
                }
                showReference(loader.seriesModel);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout must be set before the shared views are set up and before recyclerView is
        // configured.
        setContentView(R.layout.series_episode_details);
        super.setupViews();
        configureActionBar("");
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        items = new ArrayList<>();
        // Adapter and activity share the same items list.
        adapter = new ModuleAdapter<>(items, this);
        recyclerView.setAdapter(adapter);

        // Automatic screen logging is turned off; showEpisodeInfo and showReference log the screen
        // once the content is known.
        mDisableAutomaticScreenLogging = true;
        presenter = new SeasonPresenter();
        presenter.view = this;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing the load stops it delivering results to a destroyed activity.
        if (disposable != null) {
            ((io.reactivex.rxjava3.disposables.Disposable) disposable).dispose();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up on a series page, or with nothing loaded, opens the shows list; on an episode page
        // the series header replaces the episode header instead.
        if (id == android.R.id.home) {
            if (this.content != null) {
                if ("series".equalsIgnoreCase(this.content.refType)) {
                    openShowsDeepLink();
                } else {
                    showReference(loader.seriesModel);
                }
            } else {
                openShowsDeepLink();
            }
        }
        // Every menu item is reported as handled, not only home.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Redraws all rows on each return to the screen.
        refreshUI(null);
    }

    @Override
    public final void refreshUI(String message) {
        // The message is not used; adapter is null until onCreate has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A module asks for a refresh: the module list is redrawn. */
    @Override
    public final void onRefresh() {
        refreshUI(null);
    }

    @Override
    public final void showContentList(List<ContentData> seriesContent) {
        setSpinnerVisible(false);
        // An empty or missing list adds no row; otherwise a poster row with header and footer,
        // tied to the preferred network, is appended as the last module.
        if (StringUtils.isNotEmpty(seriesContent)) {
            String title = stringProvider.getResolvedString(R.string.you_might_like_title);
            ModuleSection randomGroup = new ModuleSection(title, "", "", seriesContent, "");
            randomGroup.showFooter = true;
            randomGroup.showHeader = true;
            randomGroup.networkId = preferredNetwork;

            PosterHorizontalFreeScrollModuleAdapter moduleAdapter = new PosterHorizontalFreeScrollModuleAdapter<>();
            PresenterItem item = new PresenterItem<>(randomGroup, moduleAdapter);
            items.add(item);
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public final Object getContentInfo2() {
        return this.content;
    }

    @Override
    public final void showReference(SeriesRecordingModel series) {
        // The background is loaded from the series content before that content becomes the page's
        // content and the screen is logged.
        loadBackgroundImage(series.content);
        this.content = series.content;
        EventHub.getInstance().currentContent.updateContentData(this.content);
        logScreenView(getScreenName());
        PresenterItem tile = new PresenterItem<>(series, new SeriesInfoAdapter(recordingsManager));
        // Clearing the episode header delegate makes updateHeaderLayout skip the tablet image
        // lookup while the series header is shown.
        this.wallpaperHeader = null;
        replaceFirstItem(tile);
    }
}
