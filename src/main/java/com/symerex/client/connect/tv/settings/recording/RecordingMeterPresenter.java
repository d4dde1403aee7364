/*
 * Presents the header row of the recordings screen: a usage meter, record and schedule tabs, a
 * profile avatar and a settings icon. createRowViewHolder inflates a fixed-width layout.
 * onBindRowViewHolder fills the meter from the tab presenter's RecordingUsageFormatter, wires
 * focus listeners and, when voice-over announcements are on, sets an explicit focus order.
 * selectedTab is shared state: the tab focus listeners write it and updateTabSelection reads it to
 * draw the tabs. lastTimeUsed carries across binds to decide whether the meter animates.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.profile.ProfileAvatarManager;
import com.symerex.client.connect.core.recording.QuotaType;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.mobile.recordings.RecordingUsageFormatter;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.RecordingUsageSummary;
import com.symerex.client.util.StringUtils;
import platform.AppConfig;

public final class RecordingMeterPresenter extends RowPresenter {
   /**
    * 2 means the schedule tab; updateTabSelection treats every other value, including the initial
    * 0, as the record tab.
    */
   public int selectedTab;
   /**
    * Resolved once per presenter; the cast requires the app dependencies to be a
    * ConnectComponentImpl.
    */
   public final LocalizedStrings strings = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
   /**
    * time_used from the previous bind, compared on the next bind so an unchanged usage is not
    * animated again.
    */
   public long lastTimeUsed = 0L;

   @Override
   public final void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
      // A null item throws with a message; an item of any other non-row type fails at the cast
      // below instead.
      if (item == null) {
         throw new IllegalStateException("No Recording Meter Row data provided.");
      }

      RecordingMeterPresenter.RecordingMeterRow row = (RecordingMeterPresenter.RecordingMeterRow) item;
      RecordingMeterPresenter.RecordingMeterViewHolder recordingMeterViewHolder = (RecordingMeterPresenter.RecordingMeterViewHolder) vh;
      Context context = recordingMeterViewHolder.view.getContext();
      ManageRecordingsTabPresenter manageRecordingsTabPresenter = row.recordingData;
      RecordingUsageFormatter recordingUsageFormatter = manageRecordingsTabPresenter.recordingsModel;
      if (AppConfig.instance.hideSettingsIcon) {
         recordingMeterViewHolder.settingsIcon.setVisibility(View.GONE);
      }
      // Any quota type other than FIXED hides both the bar and its text; focus setup later reads
      // these visibilities.
      if (RecordingManager.quotaType != QuotaType.FIXED) {
         recordingMeterViewHolder.meterBar.setVisibility(View.GONE);
         recordingMeterViewHolder.textLayout.setVisibility(View.GONE);

      } else {
         // Stretches the bar vertically to 2.5 times its drawn height.
         recordingMeterViewHolder.meterBar.setScaleY(2.5F);

         int meterTextColorValue = recordingUsageFormatter.getHoursTextColor(context);
         String hoursUsed = recordingUsageFormatter.getHoursUsed();
         String hoursAllotted = recordingUsageFormatter.getHoursAllotted();
         RecordingUsageSummary usageSummary = recordingUsageFormatter.getRecordingUsageSummary();
         // The bar's max is the allotted time truncated to int, and progress animates from 0 to
         // time_used, e.g. 40 of 100 allotted fills 40%.
         if (RecordingUsageFormatter.hasAllottedTime(usageSummary)) {
            recordingMeterViewHolder.meterBar.setMax((int) usageSummary.time_alloted);
            recordingMeterViewHolder.meterBar.setProgressTintList(ColorStateList.valueOf(meterTextColorValue));
            Animation animation = new RecordingMeterPresenter.ProgressBarAnimation(recordingMeterViewHolder.meterBar, usageSummary.time_used);

            // An Animation's default duration is zero, so when usage is unchanged the bar jumps
            // straight to its value instead of sweeping for 1.5 seconds.
            if (usageSummary.time_used != lastTimeUsed) {
               animation.setDuration(1500L);
            }

            recordingMeterViewHolder.meterBar.startAnimation(animation);
         }

         // Stored after the comparison above so the next bind sees this bind's value.
         this.lastTimeUsed = usageSummary.time_used;
         recordingMeterViewHolder.unitHoursUsedView.setText(this.strings.getFormattedString(R.string.meter_unit_hours_used, hoursUsed));
         recordingMeterViewHolder.unitHoursUsedView.setTextColor(meterTextColorValue);
         recordingMeterViewHolder.unitHoursView.setText(this.strings.getFormattedString(R.string.meter_unit_hours, hoursAllotted));
         // The layout's content description combines used and allotted hours so the meter is read
         // as one phrase.
         recordingMeterViewHolder.textLayout.setContentDescription(this.strings.getFormattedString(R.string.accessibility_recording_meter, hoursUsed, hoursAllotted));
      }

      // Each bind attaches fresh tab listeners sharing this presenter and the row's tab presenter,
      // so focusing a tab updates selectedTab, informs the tab presenter and redraws both tabs.
      recordingMeterViewHolder.recordTab.setOnFocusChangeListener(new RecordTabFocusListener(this, row.recordingData, recordingMeterViewHolder));
      recordingMeterViewHolder.scheduleTab.setOnFocusChangeListener(new ScheduleTabFocusListener(this, row.recordingData, recordingMeterViewHolder));
      Profile profile = manageRecordingsTabPresenter.activeProfile;
      // With no active profile the avatar and its description are left as they were.
      if (profile != null) {
         ProfileAvatarManager.loadAvatar(profile, recordingMeterViewHolder.profileIcon, false, null);
         recordingMeterViewHolder.profileContainer.setContentDescription(StringUtils.combine(this.strings.getStringWithReplacements(R.string.accessibility_profile, ImmutableMap.ofOne("{PROFILE_NAME}", profile.user_nick_name)), this.strings.getResolvedString(R.string.recordings_text)));
      }

      recordingMeterViewHolder.settingsIcon.setOnFocusChangeListener(new SettingsIconFocusListener(this, recordingMeterViewHolder));
      // Clicks on the settings icon go to a listener built from the row's RecordingActionCallback.
      recordingMeterViewHolder.settingsIcon.setOnClickListener(new androidx.media3.ui.e_2(row.clickListener, 18));
      // Draws the tabs as focused for the current selectedTab when the row is bound.
      this.updateTabSelection(recordingMeterViewHolder, true);
      // With announcements on, the row itself stops taking focus. Up from the record tab reaches
      // the profile, and up from the schedule tab reaches the meter text if visible, else the
      // settings icon. The profile and text point up to themselves so focus stops there, and they
      // share a listener that redraws the tabs unfocused.
      if (AppManager.mainController.getVoiceOver().isAnnounceEnabled()) {
         recordingMeterViewHolder.view.setFocusable(false);
         recordingMeterViewHolder.recordTab.setNextFocusUpId(recordingMeterViewHolder.profileContainer.getId());
         recordingMeterViewHolder.scheduleTab.setNextFocusUpId(recordingMeterViewHolder.textLayout.getVisibility() == View.VISIBLE ? recordingMeterViewHolder.textLayout.getId() : recordingMeterViewHolder.settingsIcon.getId());
         recordingMeterViewHolder.profileContainer.setFocusable(true);
         // The meter text only takes focus when the bar is shown, so hidden meter text is never a
         // focus target.
         recordingMeterViewHolder.textLayout.setFocusable(recordingMeterViewHolder.meterBar.getVisibility() == View.VISIBLE);
         recordingMeterViewHolder.profileContainer.setNextFocusUpId(recordingMeterViewHolder.profileContainer.getId());
         recordingMeterViewHolder.textLayout.setNextFocusUpId(recordingMeterViewHolder.textLayout.getId());
         SettingsIconFocusListener listener = new SettingsIconFocusListener(this, recordingMeterViewHolder);
         recordingMeterViewHolder.profileContainer.setOnFocusChangeListener(listener);
         recordingMeterViewHolder.textLayout.setOnFocusChangeListener(listener);
      }
   }

   @Override
   public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
      // No header presenter, so the row is drawn without a leanback header.
      setHeaderPresenter(null);
      LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
      View view = inflater.inflate(R.layout.tv_recording_meter_presenter_layout, parent, false);
      // The row has a fixed width from resources, fills the parent's height, and takes the
      // leanback browse start padding while keeping the layout's other padding.
      int width = (int) view.getResources().getDimension(R.dimen.tv_manage_recordings_header_width);
      view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
      int padding_start = (int) view.getResources().getDimension(R.dimen.lb_browse_padding_start);
      view.setPadding(padding_start, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
      return new RecordingMeterPresenter.RecordingMeterViewHolder(view);
   }

   /**
    * Example with selectedTab 2: focused, the schedule tab and its image are selected and both
    * tabs stay focusable; unfocused, nothing is selected, the schedule image stays visible and
    * only the schedule tab is focusable. With any other selectedTab the record tab mirrors this,
    * so when unfocused only the selected tab can take focus.
    */
   public final void updateTabSelection(RecordingMeterPresenter.RecordingMeterViewHolder vh, boolean isFocused) {
      boolean focusable = true;
      // tab 2 is the schedule tab
      boolean isScheduled = this.selectedTab == 2;
      vh.scheduleTab.setSelected(isScheduled && isFocused);
      View view = vh.scheduleTabImage;
      int v = isScheduled ? View.VISIBLE : View.INVISIBLE;
		view.setVisibility(v);
      vh.scheduleTabImage.setSelected(isScheduled && isFocused);
		vh.scheduleTab.setFocusable(isFocused || isScheduled);
      boolean selected = !isScheduled && isFocused;
      vh.recordTab.setSelected(selected);
      v = isScheduled ? View.INVISIBLE : View.VISIBLE;
		vh.recordTabImage.setVisibility(v);
      vh.recordTabImage.setSelected(!isScheduled && isFocused);
		// The record tab loses focusability only when the tabs are unfocused and the schedule tab
		// is the selected one.
		boolean focusable1 = !isFocused && isScheduled ? false : focusable;
      vh.recordTab.setFocusable(focusable1);
   }

   /**
    * Row item carrying the tab presenter, which supplies usage, profile and tab state, and the
    * callback used for settings clicks.
    */
   public static final class RecordingMeterRow extends Row {
      public final ManageRecordingsTabPresenter recordingData;
      public final RecordingActionCallback clickListener;

      public RecordingMeterRow(ManageRecordingsTabPresenter aSettings, RecordingActionCallback bCallback) {
         this.recordingData = aSettings;
         this.clickListener = bCallback;
      }
   }

   public static final class RecordingMeterViewHolder extends RowPresenter.ViewHolder {
      public final ProgressBar meterBar;
      public final TextView unitHoursView;
      public final TextView unitHoursUsedView;
      public final TextView recordTab;
      public final TextView scheduleTab;
      public final View recordTabImage;
      public final View scheduleTabImage;
      public final SimpleDraweeView profileIcon;
      public final ImageView settingsIcon;
      public final LinearLayout profileContainer;
      public final LinearLayout textLayout;

      public RecordingMeterViewHolder(View view) {
         super(view);
         this.meterBar = (ProgressBar) view.findViewById(R.id.recording_meter);
         this.unitHoursView = (TextView) view.findViewById(R.id.recording_meter_unit_hours);
         this.unitHoursUsedView = (TextView) view.findViewById(R.id.recording_meter_unit_hours_used);
         this.recordTab = (TextView) view.findViewById(R.id.record_tab);
         this.scheduleTab = (TextView) view.findViewById(R.id.schedule_tab);
         this.recordTabImage = view.findViewById(R.id.recorded_tab_image);
         this.scheduleTabImage = view.findViewById(R.id.scheduled_tab_image);
         this.profileIcon = (SimpleDraweeView) view.findViewById(R.id.active_profile_icon);
         this.settingsIcon = (ImageView) view.findViewById(R.id.settings_icon);
         this.profileContainer = (LinearLayout) view.findViewById(R.id.profile_container);
         this.textLayout = (LinearLayout) view.findViewById(R.id.lin_recording_text_layout);
      }
   }

   /**
    * Animates the bar from 0 up to the target value, with the timing set by the caller; a new
    * instance is made on each bind.
    */
   public final class ProgressBarAnimation extends Animation {
      public final ProgressBar progressBar;
      public final float targetValue;
      public final float startValue;

      public ProgressBarAnimation(ProgressBar progressBar, float targetValue) {
         super();
         this.progressBar = progressBar;
         this.startValue = 0.0F;
         this.targetValue = targetValue;
      }

      @Override
      public final void applyTransformation(float interpolatedTime, Transformation t) {
         super.applyTransformation(interpolatedTime, t);
         // Linear interpolation from start to target, e.g. target 40 at interpolatedTime 0.5 gives
         // 20.
         float progress = (targetValue - startValue) * interpolatedTime + startValue;
         // Progress is truncated to int, so fractions of a unit are dropped.
         this.progressBar.setProgress((int) progress);
      }

   }
}
