package com.symerex.client.connect.tv.settings.recording;

import android.view.View;

/**
 * Marks the record tab as current when it gains focus. Losing focus keeps selectedTab, so the last
 * chosen tab stays selected.
 */
public final class RecordTabFocusListener implements View.OnFocusChangeListener {

	public final RecordingMeterPresenter presenter;
    public final ManageRecordingsTabPresenter settings;
    public final RecordingMeterPresenter.RecordingMeterViewHolder viewHolder;

	public RecordTabFocusListener(RecordingMeterPresenter presenter, ManageRecordingsTabPresenter managePresenter, RecordingMeterPresenter.RecordingMeterViewHolder viewHolder) {
		this.presenter = presenter;
		this.settings = managePresenter;
		this.viewHolder = viewHolder;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// tab 1 is the record tab
			presenter.selectedTab = 1;
			// The tab presenter is told first, then the meter redraws the tabs in their focused
			// style.
			settings.setSelectedTab(presenter.selectedTab);
			presenter.updateTabSelection(viewHolder, true);
		} else if (!viewHolder.scheduleTab.isFocused()) {
			// Focus left the tabs: they are drawn unfocused and only the selected one stays focusable.
			presenter.updateTabSelection(viewHolder, false);
		}
	}
}
