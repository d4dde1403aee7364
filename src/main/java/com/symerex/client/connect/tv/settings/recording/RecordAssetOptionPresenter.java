/*
 * Presents one selectable recording option as a leanback row. createRowViewHolder inflates the row
 * layout with equal side padding and wraps it in a holder that exposes its views through
 * RecordingItemViews. onBindRowViewHolder takes the ContentData from the item, attaches a click
 * listener, lets a RecordingCardPresenter fill the views and sets the content height.
 * onRowViewSelected restyles the title, subtitle and button as selection changes. Both bind and
 * selection cast the holder, so it must come from createRowViewHolder.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.RowPresenter;

import app.mainmenu.ActivityHost;
import app.recording.RecordingCardPresenter;
import app.tv.browse2.ContentDataItem;
import app.tv.browse2.ContentDataRow;
import app.ui.content.ClickActionListener;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingItemViews;
import androidx.core.content.ContextCompat;

public final class RecordAssetOptionPresenter extends RowPresenter {
   public final ActivityHost actionListener;
   public final TVRecordingManagerWrapper navigationCallback;

   public RecordAssetOptionPresenter(ActivityHost listener, TVRecordingManagerWrapper mCallback) {
      this.actionListener = listener;
      this.navigationCallback = mCallback;
   }

   @Override
   public final void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
      // The base binding runs first so RowPresenter's own bind handling is done before the row's
      // views are filled.
      super.onBindRowViewHolder(vh, item);
      RecordAssetOptionPresenter.RecordAssetOptionViewHolder holder = (RecordAssetOptionPresenter.RecordAssetOptionViewHolder) vh;
      ContentData contentData;
      // A ContentDataRow carries its data directly; anything else is cast to ContentDataItem, so
      // any other item type throws ClassCastException here.
      if (item instanceof ContentDataRow) {
         contentData = ((ContentDataRow) item).contentData;
      } else {
         contentData = ((ContentDataItem) item).contentData;
      }

      // A new listener is made on each bind and replaces whatever listener a recycled view still
      // held, so clicks always refer to the data just bound.
      ClickActionListener _clickActionListener = new ClickActionListener(this,contentData, new MultiCallback(this,2));
      holder.view.setOnClickListener(_clickActionListener);
      // The card presenter fills the views through the holder's RecordingItemViews getters, so the
      // subtitle serves as the date, the logo as the thumbnail, the quality text as the status and
      // the rating text as the duration.
      RecordingCardPresenter recordingCardPresenter = new RecordingCardPresenter();
      recordingCardPresenter.bind(holder, contentData);
      float height;
      // programData is checked first, so isAiringNow is only asked when program data exists; only
      // then does the row get the taller subtitle height.
      if (contentData.programData != null && contentData.isAiringNow()) {
         height = holder.view.getResources().getDimension(R.dimen.record_asset_options_row_height_subtitle);
      } else {
         height = holder.view.getResources().getDimension(R.dimen.record_asset_options_row_height);
      }

      // -1 is MATCH_PARENT for the width, and the pixel height from getDimension is truncated,
      // e.g. 88.7 becomes 88.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, (int) height);
      holder.contentLayout.setLayoutParams(params);
   }

   @Override
   public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
      // attachToRoot is false because the row container adds the view itself.
      View view = inflater.inflate(R.layout.record_asset_option, parent, false);
      // The same dimension pads left and right, and top and bottom are set to zero, which replaces
      // any vertical padding from the layout.
      view.setPadding((int) view.getResources().getDimension(R.dimen.record_asset_options_row_left_right_padding), 0, (int) view.getResources().getDimension(R.dimen.record_asset_options_row_left_right_padding), 0);
      return new RecordAssetOptionPresenter.RecordAssetOptionViewHolder(view);
   }

   @Override
   public final void onRowViewSelected(RowPresenter.ViewHolder viewHolder, boolean selected) {
      super.onRowViewSelected(viewHolder, selected);
      RecordAssetOptionPresenter.RecordAssetOptionViewHolder holder = (RecordAssetOptionPresenter.RecordAssetOptionViewHolder) viewHolder;
      View view = holder.view;
      Context context = view.getContext();
      Resources resources = context.getResources();
      // Unselected rows use plain gray; selection switches to the focused text colour.
      int color = Color.GRAY;
      if (selected) {
         color = ContextCompat.getColor(context, R.color.non_selected_text_color_focused_state);
      }

      holder.titleView.setTextColor(color);
      float textSize = resources.getDimension(R.dimen.playback_options_row_title_text_size);
      if (selected) {
         textSize = resources.getDimension(R.dimen.playback_options_row_zoom_title_text_size);
      }

      // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a
      // second time by density.
      holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      float subtitleSize = resources.getDimension(R.dimen.playback_options_row_sub_title_text_size);
      if (selected) {
         subtitleSize = resources.getDimension(R.dimen.playback_options_row_zoom_sub_title_text_size);
      }

      holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
      // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when
      // selection toggles it.
      int buttonVisibility = View.INVISIBLE;
      if (selected) {
         buttonVisibility = View.VISIBLE;
      }

      holder.imageButton.setVisibility(buttonVisibility);

      // Only selection moves focus and announces it; deselection leaves focus to whichever row
      // takes it next.
      if (selected) {
         view.requestFocus();
         view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
      }
   }

   public static final class RecordAssetOptionViewHolder extends RowPresenter.ViewHolder implements RecordingItemViews {
      public final Button imageButton;
      public final TextView subtitleView;
      public final TextView titleView;
      public final RelativeLayout contentLayout;
      public final ImageView logoView;
      public final TextView ratingView;
      public final TextView qualityView;

      /**
       * Each field is looked up by id in the inflated record_asset_option layout, and an id
       * missing from that layout leaves the field null.
       */
      public RecordAssetOptionViewHolder(View itemView) {
         super(itemView);
         this.titleView = (TextView) itemView.findViewById(R.id.record_asset_option_title);
         this.subtitleView = (TextView) itemView.findViewById(R.id.record_asset_option_subtitle);
         this.imageButton = (Button) itemView.findViewById(R.id.record_asset_image);
         this.contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
         this.logoView = (ImageView) itemView.findViewById(R.id.asset_logo);
         this.ratingView = (TextView) itemView.findViewById(R.id.rating_indicator);
         this.qualityView = (TextView) itemView.findViewById(R.id.quality_indicator);
      }

      @Override
      public final RelativeLayout getContainer() {
         return this.contentLayout;
      }

      @Override
      public final TextView getDateView() {
         return this.subtitleView;
      }

      @Override
      public final ImageView getThumbnailView() {
         return this.logoView;
      }

      @Override
      public final TextView getStatusView() {
         return this.qualityView;
      }

      @Override
      public final TextView getDurationView() {
         return this.ratingView;
      }

      @Override
      public final TextView title() {
         return this.titleView;
      }
   }
}
