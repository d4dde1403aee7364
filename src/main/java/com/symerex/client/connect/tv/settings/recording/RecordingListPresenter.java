/*
 * Builds and binds the rows of a Leanback recordings list. createRowViewHolder inflates and sizes
 * one item layout, onBindRowViewHolder fills its texts, buttons, image and accessibility
 * descriptions from a ContentData, and onRowViewSelected moves focus onto a button when the row is
 * selected. The public mode field, 3 unless changed, decides the layout: mode 3 shows the title
 * line, any other value hides it and restyles the second line, and mode 2 also shows only the
 * actions the recording allows and marks its expiry. All buttons of a row share one click listener
 * that receives this presenter, the holder and the row's content.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.RowPresenter;

import app.di2.RecordingActionState;
import app.tv.browse2.ContentDataItem;
import app.tv.browse2.ContentDataRow;
import app.support.utils.TimeFormatter;
import app.connect.component.ConnectComponentImpl;
import app.mainmenu.ActivityHost;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.recording.RecordingActionManager;
import com.symerex.client.connect.core.recording.RecordingListener;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.ImageLoadListener;
import com.symerex.client.connect.core.util.metadata.MetadataTemplate;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

/**
 * Presenter to inflate and bind recording list item to the views
 */
public final class RecordingListPresenter extends RowPresenter {

    /**
     * settingsHost is read in this class only to check for blocked input; the other three fields
     * are not read here, but the click and focus listeners made during binding receive this
     * presenter and can reach them.
     */
    public final RecordingActionManager recordingManager;
    public final PlaybackCallbacks settingsHost;
    public final ActivityHost uiHost;
    public final RecordingListener recordingActions;

    /**
     * Read on every bind and on every selection. 3, the default, shows the title line; 2 shows
     * per-recording action buttons and expiry marking; any other value only hides the title and
     * restyles the second line. Rows keep the texts they were bound with until they are bound
     * again.
     */
    public int mode = 3;

    public RecordingListPresenter(ActivityHost uiHost,
                           PlaybackCallbacks settingsHost,
                           RecordingActionManager recordingManager,
                           RecordingListener recordingListener) {
        this.uiHost = uiHost;
        this.settingsHost = settingsHost;
        this.recordingManager = recordingManager;
        this.recordingActions = recordingListener;
    }

    @Override
    public final ViewHolder createRowViewHolder(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tv_recording_list_item_presenter, parent, false);
        // The item gets a fixed width from tv_profile_cell_width and fills the parent's height,
        // replacing the params from the inflated layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) view.getResources().getDimension(R.dimen.tv_profile_cell_width),
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // Only the start padding is replaced, with the Leanback browse start padding; top, right
        // and bottom keep their inflated values.
        view.setPadding((int) view.getResources().getDimension(R.dimen.lb_browse_padding_start),
                view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return new RecordingItemViewHolder(view);
    }

    @Override
    public final void onBindRowViewHolder(ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        // Holders passed here come from createRowViewHolder, so the cast holds.
        RecordingItemViewHolder viewHolder = (RecordingItemViewHolder) holder;

        Recording recording = null;
        ContentData contentData;
        // Two item kinds are accepted. A ContentDataItem carries a recording, while a
        // ContentDataRow does not, so for rows recording stays null and the program data must
        // supply the labels and times. Any other item type fails the cast.
        if (item instanceof ContentDataItem) {
            contentData = ((ContentDataItem) item).contentData;
            recording = contentData.recording;
        } else {
            ContentDataRow dataRow = (ContentDataRow) item;
            contentData = dataRow.contentData;
        }
        ProgramData epgData = contentData.programData;
        String primaryLabel, secondaryLabel;
        // Movies show the name and the year and hide extend. Everything else shows the series name
        // and a "season and episode - title" line and shows extend. The recording's own name wins
        // over the program's when a recording exists, and mode 2 overrides extend's visibility
        // below.
        if (ContentData.ContentType.MOVIE == contentData.contentKind) {
            primaryLabel = recording != null ? recording.name : epgData.name;
            secondaryLabel = epgData != null ? epgData.year : "";
            viewHolder.extendButton.setVisibility(View.GONE);
        } else {
            primaryLabel = recording != null ? recording.series_name : epgData.series_name;
            secondaryLabel = MetadataTemplate.format(contentData, "{season_and_episode} - {title}");
            viewHolder.extendButton.setVisibility(View.VISIBLE);
        }

        // The title line appears only in mode 3. In other modes the second line takes the title
        // style, so it reads as the heading.
        if (mode == 3) {
            viewHolder.primaryText.setText(primaryLabel);
            viewHolder.primaryText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.primaryText.setVisibility(View.GONE);
            viewHolder.secondaryText.setTextAppearance(viewHolder.view.getContext(), R.style.RecordingSecondaryDataTitleStyle);
            if (mode == 2) {
                // Button visibility follows the action state built over the shared
                // RecordingManager: play shows when the content can be played, stop and extend
                // when the state allows them, delete always, and cancel never.
                RecordingActionState actionState = new RecordingActionState(contentData, RecordingManager.INSTANCE);
                viewHolder.playButton.setVisibility(PlaybackEligibility.canPlay((ContentData) actionState.content) ? View.VISIBLE : View.GONE);
                viewHolder.stopButton.setVisibility(actionState.canStop() ? View.VISIBLE : View.GONE);
                viewHolder.extendButton.setVisibility(actionState.canExtend() ? View.VISIBLE : View.GONE);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setVisibility(View.GONE);
                viewHolder.infoButton.setNextFocusLeftId(viewHolder.playButton.getId());
            }
        }
        // The placeholder text is the title in every mode, and it is handed to the image load
        // listener below.
        viewHolder.placeholderInfo.setText(primaryLabel);
        viewHolder.placeholderInfo.setVisibility(View.VISIBLE);
        viewHolder.secondaryText.setText(secondaryLabel);

        // Program times are preferred, with the recording's times as the fallback. Both are scaled
        // by 1000 before formatting, so they are treated as seconds.
        long startTime = epgData != null ? epgData.start_time : recording.start_time;
        long endTime = epgData != null ? epgData.end_time : recording.end_time;
        String date = TimeFormatter.formatTimeRange(startTime * 1000, endTime * 1000);

        // The expiry text is appended and styled only in mode 2, and only for a finished recording
        // with a nonzero expiry time. Every other case shows the plain time range.
        if (mode == 2) {
            if (RecordingUtils.INSTANCE.isRecordingFinished(recording)) {
                if (recording.expiry_time != 0) {
                    String expiryString = TokenTranslationMaps.translate(contentData, "recording_expiration_time");
                    date = date + " " + expiryString;
                    Spannable spannableString = new SpannableString(date);

                    // The span covers the appended expiry text. For a 9-character range and a
                    // 17-character expiry text, the joined string is 27 long, p1 is 10 (after the
                    // range and the space) and p2 is 27. indexOf finds the first match, which is
                    // the appended text when the range does not contain it.
                    int p1 = date.indexOf(expiryString);
                    int p2 = p1 + expiryString.length();
                    // The highlight color is added when fewer than 3 days remain until the expiry
                    // time (in milliseconds). Italics apply however far off the expiry is.
                    if (TimeUtils.daysUntil(recording.expiry_time * 1000) < 3) {
                        spannableString.setSpan(new ForegroundColorSpan(ClientUtils.getColorCompat(viewHolder.tertiaryText.getContext(), R.color.highlight)), p1, p2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    spannableString.setSpan(new StyleSpan(Typeface.ITALIC), p1, p2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                   
                    viewHolder.tertiaryText.setText(spannableString, TextView.BufferType.SPANNABLE);
                } else {
                  viewHolder.tertiaryText.setText(date);
               }
            } else {
                viewHolder.tertiaryText.setText(date);
            }
        } else {
            viewHolder.tertiaryText.setText(date);
        }

        // The same accessibility title is reused for every action button. In mode 3 it is the
        // title plus the configured recording phrase; otherwise it is the second line alone.
        String a11yTitle;
        if (mode == 3) {
            String extra = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.accessibility_recording);
            a11yTitle = StringUtils.concat(primaryLabel, extra);
            // This description reads the tertiary text, so it must run after the date has been set
            // above.
            viewHolder.infoButton.setContentDescription(StringUtils.concat(viewHolder.infoButton.getText(), primaryLabel, secondaryLabel, viewHolder.tertiaryText.getText()));
        } else {
            a11yTitle = secondaryLabel;
            viewHolder.infoButton.setContentDescription(StringUtils.concat(viewHolder.infoButton.getText(), secondaryLabel));
        }

        // When absent, the message is INVISIBLE rather than GONE, so it keeps its space and the
        // row does not shift. When present, its text is also appended to the accessibility title.
        boolean discontinuity = RecordingUtils.INSTANCE.isDiscontinuity(recording);
        viewHolder.discontinuityMessage.setVisibility(discontinuity ? View.VISIBLE : View.INVISIBLE);
        if (discontinuity) {
            a11yTitle = StringUtils.concat(a11yTitle, viewHolder.discontinuityMessage.getText().toString());
        }

        viewHolder.playButton.setContentDescription(StringUtils.concat(viewHolder.playButton.getText(), a11yTitle));
        viewHolder.deleteButton.setContentDescription(StringUtils.concat(viewHolder.deleteButton.getText(), a11yTitle));
        viewHolder.stopButton.setContentDescription(StringUtils.concat(viewHolder.stopButton.getText(), a11yTitle));
        viewHolder.cancelButton.setContentDescription(StringUtils.concat(viewHolder.cancelButton.getText(), a11yTitle));
        viewHolder.extendButton.setContentDescription(StringUtils.concat(viewHolder.extendButton.getText(), a11yTitle));

        // The image is requested at the catch-up tile size with the wallpaper aspect. It uses the
        // content's subheading as image id and its secondaryLabel as format, and the listener gets
        // the placeholder view.
        FrescoImage.Builder imageBuilder = new FrescoImage.Builder(viewHolder.imageView);
        imageBuilder.imageId = contentData.subheading;
        imageBuilder.format = contentData.secondaryLabel;
        imageBuilder.setPixelDimensions(R.dimen.tv_catchup_tile_width, R.dimen.tv_catchup_tile_height);
        imageBuilder.aspect = FrescoImage.ImageAspect.WALLPAPER;
        imageBuilder.listener = new ImageLoadListener(viewHolder.placeholderInfo, false);
        imageBuilder.apply();


        // A new listener is made on each bind, so clicks act on the content just bound and not on
        // what a recycled holder showed before.
        RecordingItemClickListener clickListener = new RecordingItemClickListener(this, viewHolder, contentData);
        viewHolder.playButton.setOnClickListener(clickListener);
        viewHolder.infoButton.setOnClickListener(clickListener);
        viewHolder.deleteButton.setOnClickListener(clickListener);
        viewHolder.stopButton.setOnClickListener(clickListener);
        viewHolder.cancelButton.setOnClickListener(clickListener);
        viewHolder.extendButton.setOnClickListener(clickListener);

        // Focus changes on the details container go to a listener that also holds this presenter
        // and the holder.
        TabFocusListener onFocusListener = new TabFocusListener(this, viewHolder);
        viewHolder.detailsContainer.setOnFocusChangeListener(onFocusListener);
    }

    @Override
    public final void onRowViewSelected(ViewHolder holder, boolean hasFocus) {
        super.onRowViewSelected(holder, hasFocus);

        // While a TvControllerFragment host has input blocked, selection leaves focus where it is.
        if (settingsHost instanceof com.symerex.client.connect.tv.TvControllerFragment && ((com.symerex.client.connect.tv.TvControllerFragment) settingsHost).inputBlocked) {
            return;
        }

        // On gaining selection in mode 2, focus goes to play when play is shown. Otherwise,
        // including when play is hidden, focus goes to info. Losing selection does nothing here.
        if (hasFocus) {
            View playButton = ((RecordingItemViewHolder) holder).playButton;
            if (mode == 2 && playButton.getVisibility() == View.VISIBLE) {
                playButton.requestFocus();
            } else {
                ((RecordingItemViewHolder) holder).infoButton.requestFocus();
            }
        }
    }

    /**
     * Looks up the item's subviews once per inflated view so every bind can reuse them. An id
     * missing from the layout leaves its field null.
     */
    public static final class RecordingItemViewHolder extends RowPresenter.ViewHolder {
        public final SimpleDraweeView imageView;
        public final TextView primaryText;
        public final TextView secondaryText;
        public final TextView tertiaryText;
        public final TextView placeholderInfo;
        public final LinearLayout detailsContainer;
        public final AnimatedButton playButton;
        public final AnimatedButton infoButton;
        public final AnimatedButton deleteButton;
        public final AnimatedButton stopButton;
        public final AnimatedButton cancelButton;
        public final AnimatedButton extendButton;
        public final TextView discontinuityMessage;

        public RecordingItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.recording_item_image);
            primaryText = itemView.findViewById(R.id.recording_item_primary_textview);
            secondaryText = itemView.findViewById(R.id.recording_item_secondary_textview);
            tertiaryText = itemView.findViewById(R.id.recording_item_tertiary_textview);
            placeholderInfo = itemView.findViewById(R.id.image_placeholder_info);
            cancelButton = itemView.findViewById(R.id.recording_item_cancel_btn);
            extendButton = itemView.findViewById(R.id.recording_item_extend_btn);
            infoButton = itemView.findViewById(R.id.recording_item_info_btn);
            playButton = itemView.findViewById(R.id.recording_item_play_btn);
            deleteButton = itemView.findViewById(R.id.recording_item_delete_btn);
            stopButton = itemView.findViewById(R.id.recording_item_stop_btn);
            detailsContainer = itemView.findViewById(R.id.details_container);
            discontinuityMessage = itemView.findViewById(R.id.recording_discontinuity_msg);
        }
    }

}
