/*
 * Handles playback option rows. A click closes the content overlay, then either shows a not-airing
 * alert or resolves playback. bindMetadata builds the row's accessibility description from its
 * metadata and progress. Catch-up is always reported as disabled.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.mobile.util.ContentInfoOverlay;
import com.symerex.client.util.StringUtils;
import app.errors.ErrorCodeBuilder;
import app.dialog.AlertBuilder;
import app.dialog.SimpleAlertDialog;
import app.localization.LocalizedStrings;
import app.ui.content.OptionsItemMetadata;
import app.ui.content.PlayOptionsPresenter;
import app.ui.content.PlayerViews;

public final class PlaybackOptionHandler extends PlayOptionsPresenter {

	public final Activity activity;
	public final boolean showOptions;

	public PlaybackOptionHandler(Activity activity, boolean showOptions) {
		this.activity = activity;
		this.showOptions = showOptions;
	}

	@Override
	public final boolean isCatchupEnabled() {
		return false;
	}

	@Override
	public final void onItemClick(ContentData data, boolean isAiringNow) {
		ContentInfoOverlay.INSTANCE.dismissDialog();
		// A live program that has already ended cannot be played, so an alert with an
		// ErrorCodeBuilder code is shown instead. Otherwise playback is resolved with the
		// showOptions flag and a null third argument.
		if (isAiringNow && data.hasEnded()) {
			EventHub.getInstance().debug("NET003DEBUG", "trying to play program not airing anymore");
			AlertBuilder alertDialog = new SimpleAlertDialog.SimpleAlertBuilder();
			alertDialog.titleId = R.string.program_not_airing_alert_tile;
			ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
			errorInfo.subcode = 29;
			alertDialog.code = errorInfo.describe();
			alertDialog.positiveButtonTextId = R.string.playback_options_alert_ok_btn;
			alertDialog.hasTitle = true;
			alertDialog.showWithoutActivity();
		} else {
			MobileZaldaFen.resolvePlayback(activity, data, null, showOptions);
		}
	}

	@Override
	public final void bindMetadata(PlayerViews holder, OptionsItemMetadata metadata) {
		// Whole percent, with the multiplication done first: progress 30 of max 120 gives 30 * 100
		// / 120 = 25. Integer division truncates, and a max of 0 throws ArithmeticException.
		int progress = holder.getProgressBar().getProgress() * 100
		        / holder.getProgressBar().getMax();

		LocalizedStrings stringResolver = this.stringResolver;
		String ratingPostFix = stringResolver.getResolvedString(R.string.accessibility_rated);
		String rating = ratingPostFix + " " + metadata.rating;

		String store = metadata.channelName;
		// A missing channel name adds an empty part rather than a bare prefix word.
		if (StringUtils.isEmpty(store)) {
			store = "";
		} else {
			String accessibleChannel = stringResolver.getResolvedString(R.string.accessibility_on);
			store = accessibleChannel + " " + store;
		}

		String progressStatus = "";
		// Zero progress adds no completed text.
		if (progress > 0) {
			String percent = progress + stringResolver.getResolvedString(R.string.percentage_symbol);
			String accessibleChannel = stringResolver.getResolvedString(R.string.accessibility_completed);
			progressStatus = percent + " " + accessibleChannel;
		}

		String accessibleBtn = stringResolver.getResolvedString(R.string.accessibility_button);
		// Screen readers hear the parts in this argument order: title, secondary text, quality,
		// rating, channel, progress, discontinuity and button label.
		String description = StringUtils.join(metadata.titleText, metadata.secondaryText,
		        metadata.qualityText, rating, store, progressStatus, metadata.discontinuityText,
		        accessibleBtn);
		holder.getRootView().setContentDescription(description);
	}
}
