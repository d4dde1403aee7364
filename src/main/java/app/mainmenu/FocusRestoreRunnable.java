/*
 * Starts an inline preview on the focused card when run, using the CardFocusController's state at
 * that moment rather than at construction. It first mutes the host's notifications and cancels any
 * pending request. It then starts playback only if the card's tag passes both content checks. The
 * new player is stored on the presenter so the controller can stop it later.
 */
package app.mainmenu;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Presenter;

import app.connect.component.ConnectComponentImpl;
import app.tv.browse2.RecentlyWatchedPresenter;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.playback.InlinePlayerController;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

/**
 * Starts an inline preview for the focused card unless its content is OTT
 * or restricted.
 */
public final class FocusRestoreRunnable implements Runnable
{
	public final CardFocusController controller;

	public FocusRestoreRunnable(final CardFocusController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		// Both values are read at run time, and without a card or a channel there is nothing to
		// preview.
		if (controller.focusedViewHolder == null || controller.selectedEntry == null)
			return;

		FragmentNavigator navigator = (FragmentNavigator) controller.fragmentHost;
		navigator.setNotifyEnabled(false);
		navigator.cancelPendingRequest();

		FragmentActivity vguideViewer =
			((FragmentNavigator) controller.fragmentHost).currentFragment.getActivity();

		Presenter.ViewHolder viewHolder = controller.focusedViewHolder;
		EpgChannel entry = controller.selectedEntry;
		RecentlyWatchedPresenter presenter = controller.playbackController;
		DraweeCardView card = (DraweeCardView) viewHolder.view;
		ContentData tag = (ContentData) card.getTag();
		// A card with no ContentData tag gets no preview. Otherwise playback starts only when
		// isContentAvailable returns false and the parental-rating check does not block the tag.
		if (tag != null && !OttContentUtilsKt.isContentAvailable(tag)
			&& !ClientUtils.isBlockedByParentalRating(((ConnectComponentImpl) AppManager.appDependencies).getClientConfig(), tag,
				((ConnectComponentImpl) AppManager.appDependencies).getProfileManager()))
		{
			(presenter.playbackController = new InlinePlayerController()).startPlayback(vguideViewer, card, entry);
		}
	}
}
