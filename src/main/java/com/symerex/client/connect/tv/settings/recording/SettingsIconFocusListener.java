/*
 * Redraws the recording meter tabs in their unfocused state whenever the view it is attached to
 * gains focus, and does nothing on focus loss. The meter presenter attaches it to the settings
 * icon and, with announcements on, to the profile and meter text.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.view.View;

public final class SettingsIconFocusListener implements View.OnFocusChangeListener{

	public final RecordingMeterPresenter presenter;
    public final RecordingMeterPresenter.RecordingMeterViewHolder viewHolder;

	
	public SettingsIconFocusListener(RecordingMeterPresenter presenter, RecordingMeterPresenter.RecordingMeterViewHolder viewHolder) {
		this.presenter = presenter;
		this.viewHolder = viewHolder;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			presenter.updateTabSelection(viewHolder, false);
		}
	}

}
