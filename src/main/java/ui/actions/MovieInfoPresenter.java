/*
 * Presents a movie info row in a RecyclerView. createViewHolder inflates the movie_info layout
 * into a MovieInfoViewHolder. bindViewHolder fills that holder through a ContentDetailsBinder,
 * connects the record button to the recording presenter factory, and then sets up the see-more and
 * play buttons. The presenter remembers the most recently bound holder and its activity, so
 * binding requires an Activity that implements ModuleCallback. When recording state changes,
 * TileActionListener calls bindActions again, which re-evaluates the play button.
 */
package ui.actions;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import actions.ActionClickListener;

import app.connect.component.ConnectComponentImpl;
import app.flags.FeatureOverrides;
import app.images.CompactViewHolder;
import app.layout.FilterStage;
import details.ContentDetailsBinder;
import modules.ItemPresenter;
import modules.ModuleCallback;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgClickListener;
import com.symerex.client.connect.core.location.IpLocationManager;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.models.MovieInfoModel;
import com.symerex.client.connect.mobile.recordings.RecordingPresenterFactory;

public final class MovieInfoPresenter implements ItemPresenter {

    /**
     * Holds the most recently bound holder. Each bind overwrites it, so it refers to one row at a
     * time.
     */
    public MovieInfoViewHolder holder;
    public final ContentDetailsBinder viewBinder;
    public final RecordingPresenterFactory recordingManager;
    /**
     * The activity from the latest bind. onRefresh is called on it at the end of every bind.
     */
    public ModuleCallback host;

    {
        // The instance initializer runs before the constructor body, so every instance has its own
        // binder.
        viewBinder = new ContentDetailsBinder(7);
    }

    public MovieInfoPresenter(RecordingPresenterFactory recordingManager) {
        this.recordingManager = recordingManager;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so that RecyclerView can add the view itself.
        View inflate = from.inflate(R.layout.movie_info, parent, false);

        return new MovieInfoViewHolder(inflate);
    }

    @Override
    public final void bindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, FilterStage filterStage) {
        MovieInfoModel movieInfoModel = (MovieInfoModel) obj;
        Object maybeViewHolder = (MovieInfoViewHolder) viewHolder;

        ContentData contentData = movieInfoModel.getMovie2();
        MovieInfoViewHolder movieInfoViewHolder = (MovieInfoViewHolder) maybeViewHolder;

        this.holder = movieInfoViewHolder;
        ModuleCallback moduleCallback = (ModuleCallback) activity;
        this.host = moduleCallback;

        ContentDetailsBinder viewBinder = this.viewBinder;
        viewBinder.bind(movieInfoViewHolder, movieInfoModel);

        RecordingPresenterFactory recordingManager = this.recordingManager;
        Button recordButton = movieInfoViewHolder.recordButton;

        // The listener carries this presenter, the holder and the content, so a recording change
        // can rebind this row's actions.
        TileActionListener tileActionListener = new TileActionListener(this, movieInfoViewHolder, contentData);
        recordingManager.bind(recordButton, contentData, 1, tileActionListener);

        MovieInfoViewHolder movieInfoViewHolder3 = (MovieInfoViewHolder) maybeViewHolder;
        bindActions(movieInfoViewHolder3, contentData);

        ModuleCallback host = this.host;
        host.onRefresh();
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder viewHolder) {
        // The cast is the only effect here; a holder of another type throws ClassCastException.
        MovieInfoViewHolder movieInfoViewHolder = (MovieInfoViewHolder) viewHolder;
    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder viewHolder) {
        MovieInfoViewHolder movieInfoViewHolder = (MovieInfoViewHolder) viewHolder;
    }


    @Override
    public final int getSpanResId() {
        throw null;
    }

    @Override
    public final boolean shouldSaveState() {
        return false;
    }

    /**
     * May run more than once for the same holder when TileActionListener triggers it. Each run
     * replaces both click listeners and recomputes the play button's visibility.
     */
    public final void bindActions(MovieInfoViewHolder viewHolder, ContentData data) {
        viewHolder.seeMoreView.setOnClickListener(new ActionClickListener(0, this, data));

        IpLocationManager locationProvider = ((ConnectComponentImpl) AppManager.appDependencies).getLocationProvider();
        ConnectComponentImpl connectComponentImpl = (ConnectComponentImpl) AppManager.appDependencies;
        connectComponentImpl.getEpgDmaManager();

        locationProvider.getClass();
        FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
        // Play eligibility comes from the in-home-with-recordings rule applied to this content.
        boolean canPlay = PlaybackEligibility.inHomeWithRecordings.canPlayContent(data);

        // 0 and 8 are View.VISIBLE and View.GONE, so a button for content that cannot be played is
        // hidden and takes no layout space.
        int flag = canPlay ? 0 : 8;
        View playBtn = viewHolder.playButton;
        playBtn.setVisibility(flag);

        // The listener is attached even when the button is gone, but a gone view receives no
        // clicks until it is shown again.
        viewHolder.playButton.setOnClickListener(new EpgClickListener(1, this, data));
    }

    /**
     * Looks up each view once at construction, so later binds do not search the layout again.
     * getContainer returns null, and getBadgeView returns the same see-more text as
     * getSeeMoreView. getPosterView returns the primary detail image, while getThumbnailView
     * returns the poster image.
     */
    public static final class MovieInfoViewHolder extends RecyclerView.ViewHolder implements CompactViewHolder {
        public final ImageView networkLogo;
        public final TextView titleView;
        public final TextView metadataView;
        public final View descriptionArea;
        public final TextView descriptionView;
        public final TextView crewView;
        public final Button recordButton;
        public final Button playButton;
        public final ProgressBar progressBar;
        public final TextView seeMoreView;
        public final ImageView primaryImage;
        public final ImageView posterImage;

        public MovieInfoViewHolder(View view) {
            // If an id is absent from the inflated layout, findViewById returns null. The cast
            // still succeeds, and the failure appears only when that view is used.
            super(view);

            view.getContext();
            this.networkLogo = (ImageView) view.findViewById(R.id.img_network_logo);
            this.titleView = (TextView) view.findViewById(R.id.movie_title);
            this.metadataView = (TextView) view.findViewById(R.id.movie_metadata);
            this.descriptionArea = view.findViewById(R.id.movie_description_area);

            this.descriptionView = (TextView) view.findViewById(R.id.info_module_description);
            this.crewView = (TextView) view.findViewById(R.id.info_module_crew);
            this.recordButton = (Button) view.findViewById(R.id.btn_record);
            this.playButton = (Button) view.findViewById(R.id.btn_play);
            this.progressBar = (ProgressBar) view.findViewById(R.id.info_module_progressbar);
            this.seeMoreView = (TextView) view.findViewById(R.id.info_module_see_more);
            this.primaryImage = (ImageView) view.findViewById(R.id.primary_detail_image);
            this.posterImage = (ImageView) view.findViewById(R.id.info_module_poster_image);
            new TextView(view.getContext()).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Resources resources = view.getResources();
            resources.getInteger(R.integer.poster_image_width);
            Resources resources2 = view.getResources();
            resources2.getInteger(R.integer.poster_image_height);
        }

        @Override
        public final ViewGroup getContainer() {
            return null;
        }

        @Override
        public final ImageView getLogoView() {
            return this.networkLogo;
        }

        @Override
        public final TextView getTitleView() {
            return this.titleView;
        }

        @Override
        public final TextView getInfoView() {
            return this.metadataView;
        }

        @Override
        public final View getRootView() {
            return this.descriptionArea;
        }

        @Override
        public final TextView getDescriptionView() {
            return this.descriptionView;
        }

        @Override
        public final TextView getCastView() {
            return this.crewView;
        }

        @Override
        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public final TextView getSeeMoreView() {
            return this.seeMoreView;
        }

        @Override
        public final TextView getBadgeView() {
            return this.seeMoreView;
        }

        @Override
        public final ImageView getPosterView() {
            return this.primaryImage;
        }

        @Override
        public final ImageView getThumbnailView() {
            return this.posterImage;
        }
    }
}
