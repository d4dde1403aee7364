/*
 * Creates and binds rows of a series episode list. Each row inflates episode_list_item into a
 * holder with a thumbnail, a text view and a badge view. Binding an EpisodeInfoModel loads the
 * episode image, writes a line made from the season-and-episode token followed by the title,
 * attaches a click listener carrying the model, and applies the badge state. The attach and detach
 * hooks only cast the holder, and no row state is saved.
 */
package app.series.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.presenters.BadgePresenter;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.util.StringUtils;

import app.layout.FilterStage;
import modules.ItemPresenter;
import modules.ModuleCallback;

/**
 * Delegate for populating and interacting with items associated with the list of programs that
 * make up a series
 */
public final class EpisodeAdapterDelegate implements ItemPresenter {
    public ModuleCallback adapter;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, since the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.episode_list_item, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public final int getSpanResId() {
        throw null;
    }

    @Override
    public final boolean shouldSaveState() {
        return false;
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder,
                               Activity activity, FilterStage appState) {
        EpisodeInfoModel model = (EpisodeInfoModel) item;
        EpisodeViewHolder epViewHolder = (EpisodeViewHolder) holder;

        ContentData epData = model.getEpisode();

        // The image is loaded only when the model has an episode.
        if (epData != null) {
            FrescoImage.Builder imgBuilder = new FrescoImage.Builder(epViewHolder.thumbView);
            imgBuilder.setFromContent(epData);
            imgBuilder.setImageType(2);
            imgBuilder.apply();
        }

        String episodeNumberText = TokenTranslationMaps.getTokenValue(model.getEpisode(), "season_and_episode");
        String seasonNumber = null;

        // A null or empty token leaves seasonNumber null, so the row shows the title alone.
        if (StringUtils.isNotEmpty(episodeNumberText)) {
            String[] episodeNumberArray = episodeNumberText.split(":");
            // Only a value with exactly one colon yields a number, and the first two characters of
            // its second part are dropped. For example, a second part of "xy12" keeps "12", giving
            // "12. " before the title.
            if (episodeNumberArray.length == 2) {
                seasonNumber = episodeNumberArray[1].substring(2);
            }
        }

        // A second part of exactly two characters leaves an empty string here, which also falls
        // through to the plain title.
        if (StringUtils.isNotEmpty(seasonNumber)) {
            epViewHolder.metadataText.setText(seasonNumber + ". " + model.getEpisode().title);
        } else {
            epViewHolder.metadataText.setText(model.getEpisode().title);
        }


        // A new listener is attached on every bind, so a recycled row never keeps the previous
        // episode's model.
        epViewHolder.itemView.setOnClickListener(new EpisodeClickListener(0, this, model));

        BadgePresenter.BadgeUpdater.applyBadgeState(model.getEpisode(), epViewHolder.badgeView);
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder holder) {
        EpisodeViewHolder epViewHolder = (EpisodeViewHolder) holder;

    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder holder) {
        EpisodeViewHolder epViewHolder = (EpisodeViewHolder) holder;

    }

    public static final class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView thumbView;
        public final TextView metadataText;
        public final BadgeView badgeView;

        public EpisodeViewHolder(View view) {
            super(view);

            // Views are looked up once per holder and reused on each bind.
            this.thumbView = (SimpleDraweeView) view.findViewById(R.id.episode_thumb);
            this.metadataText = (TextView) view.findViewById(R.id.episode_primary_metadata);
            this.badgeView = (BadgeView) view.findViewById(R.id.badge_view);
        }
    }
}
