/*
 * Tracks the focused card and its channel for the main menu, and controls inline previews for that
 * card from the main thread. clearPendingFocus stops a running preview and resets the host's
 * notification state, while scheduleFocus posts a delayed playback action. FocusRestoreRunnable
 * stores the preview's player on the presenter's playbackController field, which is where
 * clearPendingFocus looks for it.
 */
package app.mainmenu;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import app.tv.browse2.RecentlyWatchedPresenter;
import app.tvdetails.VerticalGridFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.mobile.playback.DeferredPlaybackAction;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.playback.InlinePlayerController;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

/**
 * Controls focus and the inline preview of focused cards.
 */
public final class CardFocusController
{
	public EpgChannel selectedEntry;
	public Presenter.ViewHolder focusedViewHolder;
	public final RecentlyWatchedPresenter playbackController;
	public final ActivityHost fragmentHost;
	/**
	 * Bound to the main looper so that posted actions run on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final FocusRestoreRunnable focusRunnable;
	public final PlaybackCallbacks preferences;

	public CardFocusController(RecentlyWatchedPresenter playbackController, ActivityHost hostFragment, PlaybackCallbacks preferences)
	{
		// Built before the other fields are set, because the runnable keeps only this reference
		// and reads the fields when it runs.
		this.focusRunnable = new FocusRestoreRunnable(this);
		this.playbackController = playbackController;
		this.fragmentHost = hostFragment;
		this.preferences = preferences;
	}

	public void clearPendingFocus()
	{
		// Without a focused card, or a presenter to hold its player, there is nothing to tear
		// down.
		if (focusedViewHolder == null || playbackController == null)
			return;

		if (ClientUtils.isHptEnabled())
		{
			FragmentNavigator navigator = (FragmentNavigator) fragmentHost;
			navigator.setNotifyEnabled(false);
			navigator.cancelPendingRequest();
		}
		else if (!com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler.Companion.isPlaying())
		{
			FragmentNavigator navigator = (FragmentNavigator) fragmentHost;
			navigator.setNotifyEnabled(true);
			navigator.notifyUiShown();
		}

		InlinePlayerController inlinePlayer = playbackController.playbackController;
		if (inlinePlayer != null)
		{
			// Stops playback on the card the preview runs on, then nulls the presenter's reference
			// so a later call does not stop it again.
			inlinePlayer.stopPlayback((DraweeCardView) focusedViewHolder.view);
			playbackController.playbackController = null;
		}
		focusedViewHolder = null;
	}

	public void scheduleFocus(final ArrayObjectAdapter adapter, VerticalGridFragment stationListFragment, boolean buttonPressed)
	{
		// For example, an adapter of size 2 gets the action after 50 ms, while one of size 1 gets
		// none.
		if (adapter.size() > 1)
		{
			handler.postDelayed(new DeferredPlaybackAction(1, stationListFragment, buttonPressed), 50L);
		}
	}
}
