package com.symerex.client.connect.tv.settings.recording;

import android.view.View;

import com.symerex.client.connect.core.AppManager;
import analytics.AnalyticsTracker;

/**
 * Forwards focus that lands on a recording row to one of its buttons, and only in focus-navigation
 * mode.
 */
public final class TabFocusListener implements View.OnFocusChangeListener {

	public final RecordingListPresenter presenter;
	public final RecordingListPresenter.RecordingItemViewHolder rowViewHolder;
	
	public TabFocusListener(RecordingListPresenter presenter, RecordingListPresenter.RecordingItemViewHolder viewHolder) {
		this.presenter = presenter;
		this.rowViewHolder = viewHolder;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (AppManager.mainController.getDeviceConfig().isFocusNavigation() && hasFocus) {
			// In mode 2 the play button is preferred when it is visible. In every other case focus
			// goes to the info button.
			if (presenter.mode == 2 && View.VISIBLE == rowViewHolder.playButton.getVisibility()){
				// prepareFocus runs on the chosen button before requestFocus moves focus to it.
				AnalyticsTracker.prepareFocus(rowViewHolder.playButton);
				rowViewHolder.playButton.requestFocus();
			} else {
				AnalyticsTracker.prepareFocus(rowViewHolder.infoButton);
				rowViewHolder.infoButton.requestFocus();
			}
		}
	}

}
