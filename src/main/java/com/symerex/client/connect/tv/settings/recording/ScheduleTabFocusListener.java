package com.symerex.client.connect.tv.settings.recording;

import android.view.View;

/**
 * Marks the schedule tab as current when it gains focus. Losing focus leaves the selection as it
 * was.
 */
public final class ScheduleTabFocusListener implements View.OnFocusChangeListener {

	public final RecordingMeterPresenter presenter;
	public final ManageRecordingsTabPresenter settings;
    public final RecordingMeterPresenter.RecordingMeterViewHolder viewHolder;

	public ScheduleTabFocusListener(RecordingMeterPresenter presenter, ManageRecordingsTabPresenter managePresenter, RecordingMeterPresenter.RecordingMeterViewHolder viewHolder) {
		this.presenter = presenter;
		this.settings = managePresenter;
		this.viewHolder = viewHolder;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// tab 2 is the schedule tab
			presenter.selectedTab = 2;
			settings.setSelectedTab(presenter.selectedTab);
			presenter.updateTabSelection(viewHolder, true);
		} else if (!viewHolder.recordTab.isFocused()) {
			// Focus left the tabs: they are drawn unfocused and only the selected one stays focusable.
			presenter.updateTabSelection(viewHolder, false);
		}
	}

}
