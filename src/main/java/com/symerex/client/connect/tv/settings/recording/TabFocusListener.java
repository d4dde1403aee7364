/*
 * Redirects focus inside a recording list item when voice-over announcements are on. On gaining
 * focus it sends a focused accessibility event to the play button and moves focus there if the
 * presenter's mode is 2 and that button is visible, otherwise it does the same with the info
 * button. With announcements off, or on losing focus, it does nothing.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.view.accessibility.AccessibilityEvent;
import android.view.View;

import com.symerex.client.connect.core.AppManager;

public final class TabFocusListener implements View.OnFocusChangeListener {

	public final RecordingListPresenter presenter;
	public final RecordingListPresenter.RecordingItemViewHolder rowViewHolder;
	
	public TabFocusListener(RecordingListPresenter presenter, RecordingListPresenter.RecordingItemViewHolder viewHolder) {
		this.presenter = presenter;
		this.rowViewHolder = viewHolder;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (AppManager.mainController.getVoiceOver().isAnnounceEnabled() && hasFocus) {
			if (presenter.mode == 2 && View.VISIBLE == rowViewHolder.playButton.getVisibility()){
				rowViewHolder.playButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				rowViewHolder.playButton.requestFocus();
			} else {
				rowViewHolder.infoButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				rowViewHolder.infoButton.requestFocus();
			}
		}
	}

}
