/*
 * Presents a leanback row of playback options, building each row from an inflated overlay layout.
 * OptionViewHolder looks up the row's views once and exposes them through the PlayerViews getters,
 * so a PlaybackOptionsPresenter can fill them without knowing the layout. Binding pulls content
 * data and availability out of the row item and hands both to that shared presenter. Selection
 * then restyles the same views, enlarging text, switching colors and showing a play icon, and
 * moves focus to the selected row.
 */
package com.symerex.client.connect.tv.playback;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.RowPresenter;

import app.tv.browse2.ContentDataItem;
import app.tv.browse2.ContentDataRow;
import app.ui.content.PlayerViews;
import app.mainmenu.ActivityHost;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.PlaybackCallbacks;

public final class PlaybackOptionsRowPresenter extends RowPresenter {
    /**
     * Built once in the constructor and used for every bind, so all rows are filled by the same
     * presenter with the same callbacks and title-only flag.
     */
    public final PlaybackOptionsPresenter optionsPresenter;

    /**
     * Keeps direct references to one row's views, found once at creation, so binding and selection
     * changes need no further view searches.
     */
    public static final class OptionViewHolder extends RowPresenter.ViewHolder implements PlayerViews {
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView discontinuityTextView;
        public final TextView startTimeTextView;
        public final Button inHomeButton;
        public final ImageView assetLogoView;
        public final ProgressBar progressBar;
        public final ImageButton playImageButton;
        public final View contentLayout;
        public final TextView ratingIndicatorView;
        public final TextView qualityIndicatorView;

        public OptionViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.playback_option_title);
            this.subtitleView = (TextView) view.findViewById(R.id.playback_option_subtitle);
            this.discontinuityTextView = (TextView) view.findViewById(R.id.discontinuity_recording_text);
            this.startTimeTextView = (TextView) view.findViewById(R.id.playback_option_start_time_text);
            this.progressBar = (ProgressBar) view.findViewById(R.id.playback_option_progressbar);
            this.inHomeButton = (Button) view.findViewById(R.id.playback_option_in_home);
            this.playImageButton = (ImageButton) view.findViewById(R.id.play_image_btn);
            view.findViewById(R.id.separator);
            this.assetLogoView = (ImageView) view.findViewById(R.id.asset_logo);
            this.contentLayout = view.findViewById(R.id.content_layout);
            this.ratingIndicatorView = (TextView) view.findViewById(R.id.rating_indicator);
            this.qualityIndicatorView = (TextView) view.findViewById(R.id.quality_indicator);
        }

        /**
         * The PlayerViews slots are mapped onto this row's views by role, not by name: the action
         * button is the in-home button, and the getters below hand out the quality, discontinuity,
         * start-time and logo views in place of duration, genre, year and poster.
         */
        @Override
        public final Button getActionButton() {
            return this.inHomeButton;
        }

        @Override
        public final TextView getDurationView() {
            return this.qualityIndicatorView;
        }

        @Override
        public final TextView getGenreView() {
            return this.discontinuityTextView;
        }

        @Override
        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        @Override
        public final TextView getRatingView() {
            return this.ratingIndicatorView;
        }

        @Override
        public final View getRootView() {
            // The root handed out is the inner content layout, not the whole row view held by the
            // base holder.
            return this.contentLayout;
        }

        @Override
        public final ImageView getPosterView() {
            return this.assetLogoView;
        }

        @Override
        public final TextView getSubtitleView() {
            return this.subtitleView;
        }

        @Override
        public final TextView getYearView() {
            return this.startTimeTextView;
        }

        @Override
        public final TextView title() {
            return this.titleView;
        }
    }

    /**
     * The callbacks and showTitleOnly go straight to the options presenter; this class keeps no
     * copy of them.
     */
    public PlaybackOptionsRowPresenter(ActivityHost activityHost, PlaybackCallbacks playbackCallbacks, boolean showTitleOnly) {
        this.optionsPresenter = new PlaybackOptionsPresenter(activityHost, playbackCallbacks, showTitleOnly);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
        // Inflated against the parent without attaching, so the row gets layout params from the
        // parent while the row container still decides when to add it.
        View inflate = ((LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.playback_option_overlay_row, viewGroup, false);
        // Both side paddings use the same dimension, cut to whole pixels by the int cast; for
        // example 12.75 px becomes 12. Top and bottom padding are set to zero.
        inflate.setPadding((int) inflate.getResources().getDimension(R.dimen.playback_options_row_left_right_padding), 0, (int) inflate.getResources().getDimension(R.dimen.playback_options_row_left_right_padding), 0);
        return new OptionViewHolder(inflate);
    }

    @Override
    public final void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        OptionViewHolder optionViewHolder = (OptionViewHolder) vh;
        // The item must be a ContentDataRow or a ContentDataItem: any other type fails the cast
        // with a ClassCastException, and a null item falls to the second branch and throws a
        // NullPointerException on the field access.
        ContentData contentData = item instanceof ContentDataRow ? ((ContentDataRow) item).contentData : ((ContentDataItem) item).contentData;
        boolean isAvailable = item instanceof ContentDataRow ? ((ContentDataRow) item).isAvailable : ((ContentDataItem) item).isAvailable;
        // Filling the views is left entirely to the shared options presenter.
        this.optionsPresenter.bindOptions(optionViewHolder, isAvailable, contentData);
    }

    @Override
    public final void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);
        OptionViewHolder optionViewHolder = (OptionViewHolder) vh;
        Context context = optionViewHolder.titleView.getContext();
        Resources resources = context.getResources();
        // The subtitle's tag, when set, must be a Boolean; true keeps the subtitle in the focused
        // color even while the row is not selected. A missing tag counts as false.
        boolean highlighted = optionViewHolder.subtitleView.getTag() == null ? false : ((Boolean) optionViewHolder.subtitleView.getTag()).booleanValue();
        int subtitleColor = -7829368;
        // The in-home button background depends on selection alone; the unselected value is the
        // same color constant used for unselected text below.
        int i2 = selected ? -1 : -7829368;
        optionViewHolder.inHomeButton.setBackgroundColor(i2);
        int color = selected ? androidx.core.content.ContextCompat.getColor(context, R.color.non_selected_text_color_focused_state) : -7829368;
        // Subtitle color follows selection or the highlight tag, whereas the title and
        // discontinuity colors follow selection only.
        if (selected || highlighted) {
            subtitleColor = androidx.core.content.ContextCompat.getColor(context, R.color.non_selected_text_color_focused_state);
        }
        optionViewHolder.titleView.setTextColor(color);
        // Selected rows use the zoom text sizes; sizes are set in pixels, so the dimension values
        // are used exactly as resolved with no further scaling.
        optionViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(selected ? R.dimen.playback_options_row_zoom_title_text_size : R.dimen.playback_options_row_title_text_size));
        optionViewHolder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(selected ? R.dimen.playback_options_row_zoom_sub_title_text_size : R.dimen.playback_options_row_sub_title_text_size));
        optionViewHolder.subtitleView.setTextColor(subtitleColor);
        // i2 is reused here as a flag: 1 when the in-home button is INVISIBLE, 0 when it is
        // VISIBLE or GONE.
        i2 = optionViewHolder.inHomeButton.getVisibility() == View.INVISIBLE ? 1 : 0;
        // The play icon shows only when the row is selected and the in-home button is INVISIBLE;
        // for example a selected row whose button is VISIBLE keeps the icon hidden, so this method
        // never shows both together.
        optionViewHolder.playImageButton.setVisibility((!selected || i2 == 0) ? View.INVISIBLE : View.VISIBLE);
        float dimension = resources.getDimension(selected ? R.dimen.playback_options_row_zoom_sub_title_text_size : R.dimen.playback_options_row_sub_title_text_size);
        optionViewHolder.startTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
        dimension = resources.getDimension(selected ? R.dimen.playback_options_row_zoom_sub_title_text_size : R.dimen.playback_options_row_sub_title_text_size);
        optionViewHolder.discontinuityTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
        optionViewHolder.discontinuityTextView.setTextColor(color);
        // Focus moves to the row view itself and the accessibility event lets screen readers
        // announce it; unselecting does not release focus here.
        if (selected) {
            optionViewHolder.view.requestFocus();
            optionViewHolder.view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
