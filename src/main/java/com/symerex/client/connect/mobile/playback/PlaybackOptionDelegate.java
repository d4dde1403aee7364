/*
 * Presents playback option rows in a RecyclerView. createViewHolder inflates the row layout and
 * caches its views. bindViewHolder creates a PlaybackOptionHandler per row to fill the views and
 * handle clicks. The view holder exposes its views through the PlayerViews interface, and several
 * getters return views whose names differ from the getter.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import app.layout.FilterStage;
import modules.ItemPresenter;
import app.ui.content.PlayerViews;

public final class PlaybackOptionDelegate implements ItemPresenter {

    /**
     * Passed to every handler this delegate creates as its showOptions flag.
     */
    public final boolean enableStart;

    /**
     * Looks up the row views once, when the holder is created; an id missing from the layout
     * leaves its field null.
     */
    public static final class PlaybackOptionViewHolder extends RecyclerView.ViewHolder implements PlayerViews {
        public final TextView startTimeText;
        public final TextView titleText;
        public final Button inHomeButton;
        public final ImageView assetLogo;
        public final TextView ratingText;
        public final TextView qualityText;
        public final TextView subtitleText;
        public final TextView discontinuityText;
        public final ProgressBar progressBar;
        public final View contentLayout;

        public PlaybackOptionViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.playback_option_title);
            subtitleText = (TextView) itemView.findViewById(R.id.playback_option_subtitle);
            discontinuityText = (TextView) itemView.findViewById(R.id.discontinuity_recording_text);
            startTimeText = (TextView) itemView.findViewById(R.id.playback_option_start_time_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.playback_option_progressbar);

            inHomeButton = (Button) itemView.findViewById(R.id.playback_option_in_home);
            ImageButton playOptionButton = (ImageButton) itemView.findViewById(R.id.play_image_btn);
            itemView.findViewById(R.id.separator);
            assetLogo = (ImageView) itemView.findViewById(R.id.asset_logo);
            contentLayout = itemView.findViewById(R.id.content_layout);
            ratingText = (TextView) itemView.findViewById(R.id.rating_indicator);
            qualityText = (TextView) itemView.findViewById(R.id.quality_indicator);
        }

        @Override
        public final TextView title() {
            return titleText;
        }

        @Override
        public final ProgressBar getProgressBar() {
            return progressBar;
        }

        @Override
        public final Button getActionButton() {
            return inHomeButton;
        }

        @Override
        public final View getRootView() {
            // Returns the content layout rather than itemView; PlaybackOptionHandler.bindMetadata
            // sets the accessibility description on this view.
            return contentLayout;
        }

        @Override
        public final TextView getSubtitleView() {
            return subtitleText;
        }

        @Override
        public final ImageView getPosterView() {
            return assetLogo;
        }

        @Override
        public final TextView getDurationView() {
            // The duration slot returns the quality indicator, so anything written through
            // getDurationView fills the quality text.
            return qualityText;
        }

        @Override
        public final TextView getRatingView() {
            return ratingText;
        }

        @Override
        public final TextView getGenreView() {
            // The genre slot returns the discontinuity recording text.
            return discontinuityText;
        }

        @Override
        public final TextView getYearView() {
            // The year slot returns the start time text.
            return startTimeText;
        }
    }

    public PlaybackOptionDelegate(boolean enableStart) {
        this.enableStart = enableStart;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself, while the
        // parent still supplies layout params.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.playback_option_overlay_row, parent, false);
        return new PlaybackOptionViewHolder(itemView);
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity activity,
                               FilterStage currentFilter) {
        // Items must be ContentData and holders must come from createViewHolder; anything else
        // throws ClassCastException.
        ContentData data = (ContentData) item;
        PlaybackOptionViewHolder playHolder = (PlaybackOptionViewHolder) holder;
        boolean isAiringNow = data.isAiringNow();

        // A new handler is built on each bind; the click listener keeps that same handler, so
        // clicks use the activity and flag from the latest bind.
        PlaybackOptionHandler handler = new PlaybackOptionHandler(activity, enableStart);
        handler.bindOptions(playHolder, isAiringNow, data);

        View.OnClickListener playOnClickListener = new PlaybackOptionClickListener(handler, data, isAiringNow);
        // The whole row is the click target; each rebind replaces the earlier listener.
        playHolder.itemView.setOnClickListener(playOnClickListener);
    }

    @Override
    public final int getSpanResId() {
        throw null;
    }

    @Override
    public final boolean shouldSaveState() {
        // Rows keep no saved state.
        return false;
    }

    @Override
    public final void onViewAttached(RecyclerView.ViewHolder holder) {
        PlaybackOptionViewHolder playlistViewHolder = (PlaybackOptionViewHolder) holder;
    }

    @Override
    public final void onViewDetached(RecyclerView.ViewHolder holder) {
        PlaybackOptionViewHolder playlistViewHolder = (PlaybackOptionViewHolder) holder;
    }
}
