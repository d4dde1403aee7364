package app.series.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgClickListener;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.ImageUtils;
import com.symerex.client.connect.mobile.recordings.RecordingPresenterFactory;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.util.StringUtils;

import app.images.ContentTextLayout;
import app.images.ContentViewHolder;
import app.layout.FilterStage;
import modules.ItemPresenter;
import modules.ModuleCallback;

/**
 * Header row of the episode details: the episode's title, metadata and description, its record and
 * play buttons, and the wallpaper or poster image the screen's header uses on tablets.
 */
public final class EpisodeInfoDelegate implements ItemPresenter {
    public final RecordingPresenterFactory recordingManager;
    /** The screen, told to play (5) or to show the info overlay (4). Replaced on every bind. */
    public ModuleCallback host;
    /** The holder bound last, read by the screen to lay out its header. */
    public ViewHolder viewHolder;

    public EpisodeInfoDelegate(RecordingPresenterFactory recordingManager) {
        this.recordingManager = recordingManager;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_info, parent, false));
    }

    /** item must be an EpisodeInfoModel and activity a ModuleCallback, or the casts throw. */
    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity activity, FilterStage filterStage) {
        ContentData episode = ((EpisodeInfoModel) item).getEpisode2();
        ViewHolder h = (ViewHolder) holder;
        viewHolder = h;
        host = (ModuleCallback) activity;

        h.titleView.setText(episode.title);
        h.metadataView.setText(StringUtils.join(episode.buildMetadataLines(), " "));
        // Sets the description at its first draw, cut at the phone's lines, and shows See more only when it is cut.
        new ContentTextLayout().applyTextLayout(h, episode);

        // The wallpaper is the primary image; without one the poster is shown instead.
        ImageData wallpaper = ImageUtils.getImageData(episode, "wallpaper");
        h.primaryImage.setVisibility(wallpaper != null ? View.VISIBLE : View.GONE);
        h.fallbackImage.setVisibility(wallpaper != null ? View.GONE : View.VISIBLE);
        FrescoImage.Builder image = new FrescoImage.Builder(wallpaper != null ? h.primaryImage : h.fallbackImage);
        image.setContent(episode, wallpaper != null ? "wallpaper" : "poster", true);
        image.apply();

        recordingManager.bindWithState(h.recordButton, episode, 1, null, true, -1);
        h.playButton.setVisibility(PlaybackEligibility.canPlay(episode) ? View.VISIBLE : View.GONE);
        h.playButton.setOnClickListener(view -> host.onItemUpdated(5, episode));
        h.seeMoreView.setOnClickListener(new EpgClickListener(2, this, episode));
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public final int getSpanResId() {
        // The header spans the whole list; it has no span resource.
        throw null;
    }

    @Override
    public final boolean shouldSaveState() {
        return false;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder implements ContentViewHolder {
        public final TextView titleView;
        public final TextView metadataView;
        public final TextView descriptionView;
        public final Button recordButton;
        public final Button playButton;
        public final TextView seeMoreView;
        public final ProgressBar progressBar;
        public final ImageView primaryImage;
        public final ImageView fallbackImage;

        public ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.movie_title);
            metadataView = (TextView) view.findViewById(R.id.movie_metadata);
            descriptionView = (TextView) view.findViewById(R.id.info_module_description);
            recordButton = (Button) view.findViewById(R.id.btn_record);
            playButton = (Button) view.findViewById(R.id.btn_play);
            seeMoreView = (TextView) view.findViewById(R.id.info_module_see_more);
            progressBar = (ProgressBar) view.findViewById(R.id.info_module_progressbar);
            primaryImage = (ImageView) view.findViewById(R.id.primary_detail_image);
            fallbackImage = (ImageView) view.findViewById(R.id.info_module_poster_image);
        }

        // The text layout's views: the description area holds the description, and See more is its badge.
        @Override
        public View getRootView() {
            return (View) descriptionView.getParent();
        }

        @Override
        public TextView getTitleView() {
            return titleView;
        }

        @Override
        public TextView getCastView() {
            return null;
        }

        @Override
        public TextView getDescriptionView() {
            return descriptionView;
        }

        @Override
        public TextView getBadgeView() {
            return seeMoreView;
        }

        @Override
        public ImageView getPosterView() {
            return fallbackImage;
        }

        @Override
        public ImageView getThumbnailView() {
            return primaryImage;
        }

        @Override
        public ImageView getLogoView() {
            return null;
        }
    }
}
