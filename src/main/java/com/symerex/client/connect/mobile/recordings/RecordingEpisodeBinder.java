/*
 * Binds EpisodeInfoModel items into recorded-episode rows of a module list. Each bind fills the
 * thumbnail, a title with an optional season/episode prefix, a time range with optional styled
 * expiry text, click listeners, the divider, the discontinuity message and the badge. It then
 * builds an accessibility description from the texts just set. Start and end times come from the
 * episode's program data when present and from its recording otherwise. The compact flag hides the
 * play button, skips the expiry text and leaves the play button without a click listener.
 */
package com.symerex.client.connect.mobile.recordings;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.FilterStage;
import app.series.info.ContentClickListener;
import app.series.info.EpisodeClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.presenters.BadgePresenter;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import app.support.utils.TimeFormatter;
import modules.ItemPresenter;
import modules.ModuleCallback;

/**
 * Presents a recorded episode row.
 */
public final class RecordingEpisodeBinder implements ItemPresenter {
    /**
     * Fixed at construction, so every row bound by one binder gets the same compact or full
     * treatment.
     */
    public final boolean compact;
    public ModuleCallback listener;

    public RecordingEpisodeBinder(boolean isCompact) {
        compact = isCompact;
    }

    @Override
    public boolean shouldSaveState() {
        return false;
    }

    @Override
    public int getSpanResId() {
        throw null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new RecordingEpisodeViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_episode_list_item, parent, false));
    }

    @Override
    public void bindViewHolder(Object holder, RecyclerView.ViewHolder viewHolder, Activity parentScreenFragment, FilterStage listener) {
        // The item must be an EpisodeInfoModel and the holder one made by createViewHolder; any
        // other type throws ClassCastException.
        EpisodeInfoModel holder2 = (EpisodeInfoModel) holder;
        final RecordingEpisodeViewHolder vh = ((RecordingEpisodeViewHolder) viewHolder);

        // The thumbnail is loaded only when the episode has a subheading; otherwise the recycled
        // view's image is cleared.
        if (StringUtils.isNotEmpty(holder2.getEpisode().subheading)) {
            FrescoImage.Builder imageBuilder = new FrescoImage.Builder(vh.thumbnail);
            imageBuilder.setFromContent(holder2.getEpisode());
            imageBuilder.setImageType(2);
            imageBuilder.apply();
        } else {
            vh.thumbnail.setImageURI((String) null);
        }
        // The button is only ever hidden here. Because compact is final, a binder's recycled rows
        // never need it made visible again.
        if (compact) {
            vh.playButton.setVisibility(View.GONE);
        }

        final ContentData itemData = holder2.getEpisode();
        // With announcements disabled, the container's description is the program id. With them
        // enabled, or with no program data, it is left as it was.
        if (!AppManager.mainController.getVoiceOver().isAnnounceEnabled()) {
            ProgramData programData = itemData.programData;
            if (programData != null) {
                vh.container.setContentDescription(programData.id);
            }
        }
        // A token of "S2 E5" with the title "Pilot" gives "S2 E5 Pilot"; an empty token leaves
        // just the title.
        String seasonEpisode = TokenTranslationMaps.resolveToken(itemData, "season_and_episode");
        String heading;
        if(StringUtils.isNotEmpty(seasonEpisode)) {
            heading = seasonEpisode + " " + itemData.title;
        } else {
            heading = itemData.title;
        }
        vh.titleView.setText(heading);

        Recording recording = itemData.recording;
        long startTime;
        long endTime;
        // Program times take precedence; recording times are read only when programData is null,
        // so recording must then be non-null.
        ProgramData program = itemData.programData;
        if(program != null) {
            startTime = program.start_time;
        } else {
            startTime = recording.start_time;
        }

        if(program != null) {
            endTime = program.end_time;
        } else {
            endTime = recording.end_time;
        }

        // The stored times are seconds and are multiplied into milliseconds, so 1700000000 becomes
        // 1700000000000.
        String dateTimeText = TimeFormatter.formatTimeRange(startTime * 1000L, endTime * 1000L);
        if(!compact) {
            RecordingUtils recUtils = RecordingUtils.INSTANCE;
            recUtils.getClass();
            // Expiry text is appended only for a finished recording with a nonzero expiry_time;
            // every other case shows the plain range.
            if(RecordingUtils.isRecordingFinished(recording) && recording.expiry_time != 0L) {
                String expirationText = TokenTranslationMaps.resolveToken(itemData, "recording_expiration_time");
                dateTimeText = dateTimeText + " " + expirationText;
                SpannableString spannableString = new SpannableString(dateTimeText);
                // The span starts at the first occurrence of the expiry text, so if the range text
                // happens to contain the same characters, the styling lands there instead of at
                // the end.
                int index = dateTimeText.indexOf(expirationText);
                int indexEnd = expirationText.length() + index;
                // The expiry seconds are converted to milliseconds, and the highlight colour is
                // used only when fewer than 3 days remain.
                if(TimeUtils.daysFromNow(1000L * recording.expiry_time) < 3) {
                    int color = ClientUtils.getColorCompat(vh.dateTimeView.getContext(), R.color.highlight);
                    spannableString.setSpan(new ForegroundColorSpan(color), index, indexEnd, 33);
                }

                // The expiry text is always italic (Typeface.ITALIC is 2). Flag 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not covered
                // by the span.
                spannableString.setSpan(new StyleSpan(2), index, indexEnd, 33);
                vh.dateTimeView.setText(spannableString, TextView.BufferType.SPANNABLE);
            } else {
                vh.dateTimeView.setText(dateTimeText);
            }
        } else {
            vh.dateTimeView.setText(dateTimeText);
        }

        if(!compact) {
            // The play button gets a listener only in full mode, since compact rows hide it.
            ContentClickListener contentClickListener = new ContentClickListener(2, this, itemData);
            vh.playButton.setOnClickListener(contentClickListener);
        }

        // One listener instance serves both the metadata area and the more-actions button, so
        // either tap is handled the same way for this itemData.
        EpisodeClickListener listener2 = new EpisodeClickListener(1, this, itemData);
        vh.metadataView.setOnClickListener(listener2);
        vh.moreActionsButton.setOnClickListener(listener2);
        // The divider is set explicitly in both branches, so a recycled row never keeps the other
        // setting.
        if(AppManager.isMobile()) {
            vh.dividerView.setVisibility(View.VISIBLE);
        } else {
            vh.dividerView.setVisibility(View.GONE);
        }

        Recording episodeRecording = holder2.getEpisode().recording;
        RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
        recordingUtils.getClass();
        // The message shows only when RecordingUtils flags a discontinuity; its visibility also
        // decides whether its text enters the description below.
        int visibility = RecordingUtils.isDiscontinuity(episodeRecording)?View.VISIBLE:View.GONE;
        vh.discontinuityView.setVisibility(visibility);
        BadgePresenter.BadgeUpdater.applyBadgeText(holder2.getEpisode(), vh.badgeView);
        // Joins the title, the date/time text and, when visible, the discontinuity message
        // (otherwise an empty string). It reads the views just set, so it must stay after them.
        String description = StringUtils.join(vh.titleView.getText().toString(), vh.dateTimeView.getText().toString(), vh.discontinuityView.getVisibility() == View.GONE ? "" : vh.discontinuityView.getText().toString());
        // The description goes on whichever element takes focus: the thumbnail, made important for
        // accessibility, when the play button is hidden, or else the play button.
        if (vh.playButton.getVisibility() == View.GONE) {
            vh.thumbnail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            vh.thumbnail.setContentDescription(description);
        } else {
            vh.playButton.setContentDescription(description);
        }
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder viewHolder) {
        RecordingEpisodeViewHolder holder = (RecordingEpisodeViewHolder)viewHolder;
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder viewHolder) {
        RecordingEpisodeViewHolder holder = (RecordingEpisodeViewHolder)viewHolder;
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    public static final class RecordingEpisodeViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        public final SimpleDraweeView thumbnail;
        public final View metadataView;
        public final View playButton;
        public final TextView titleView;
        public final TextView dateTimeView;
        public final TextView discontinuityView;
        public final ImageButton moreActionsButton;
        public final BadgeView badgeView;
        public final View dividerView;

        public RecordingEpisodeViewHolder(View view) {
            super(view);
            this.container = (RelativeLayout)view.findViewById(R.id.recording_episode_list_item);
            this.thumbnail = (SimpleDraweeView)view.findViewById(R.id.recording_episode_thumb);
            this.metadataView = view.findViewById(R.id.recording_episode_metadata);
            this.playButton = view.findViewById(R.id.play_btn);
            this.titleView = (TextView)view.findViewById(R.id.recording_episode_primary_title);
            this.dateTimeView = (TextView)view.findViewById(R.id.recording_episode_date_time);
            this.dividerView = view.findViewById(R.id.episode_list_divider);
            this.badgeView = (BadgeView)view.findViewById(R.id.badge_view);
            this.discontinuityView = (TextView)view.findViewById(R.id.recording_discontinuity_msg);
            this.moreActionsButton = (ImageButton)view.findViewById(R.id.recordings_more_actions_button);
        }
    }
}
