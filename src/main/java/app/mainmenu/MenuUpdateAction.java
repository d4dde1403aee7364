/*
 * Applies a stream notification to the main menu rows, with eventType choosing how the value is
 * read: 0 treats it as the recently watched list, and any other value treats it as a recording
 * quota change.
 */
package app.mainmenu;

import rx.functions.Action1;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.HeaderItem;

import app.connect.component.ConnectComponentImpl;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.QuotaChange;
import com.symerex.client.util.StringUtils;

import java.util.List;

public final class MenuUpdateAction implements Action1
{
	public final int eventType;
	public final MainMenuFragment owner;

	public MenuUpdateAction(MainMenuFragment owner, int eventType)
	{
		this.eventType = eventType;
		this.owner = owner;
	}

	@Override
	public void call(Object notification)
	{
		switch (eventType)
		{
		case 0:
			List uiStationList = (List) notification;

			if (uiStationList.isEmpty())
			{
				owner.clearRows();
			}
			else if (owner.recentRowsAdapter.size() == 0)
			{
				// The row is built only once, on the first non-empty list. Inserting it at index 2
				// needs the rows adapter to hold at least two rows, or the add throws
				// IndexOutOfBoundsException.
				owner.recentRowsAdapter.addAll(0, uiStationList);

				if (owner.adRow.getHeaderItem() == null)
				{
					HeaderItem presenter =
						new HeaderItem(0, ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.recently_watched_title_text));
					owner.adRow = new ListRow(presenter, owner.recentRowsAdapter);
					owner.rowsAdapter.add(2, owner.adRow);
				}
				owner.menuController.scheduleFocus(owner.rowsAdapter, owner.rowsFragment, false);
			}
			else
			{
				if (StringUtils.isNotEmpty(uiStationList))
				{
					// Later lists replace the current items through a diff instead of clearing and
					// re-adding them.
					owner.recentRowsAdapter.setItems(uiStationList, new kotlinx.coroutines.a0_2());
				}
			}

			owner.handleRecentlyWatchedFlowAction();

			break;
		default:
			QuotaChange updatedQuota = (QuotaChange) notification;

			// Only a change of quota type redraws the row at index 1; the same type arriving twice
			// does nothing.
			if (updatedQuota.newQuotaType != updatedQuota.previousQuotaType)
			{
				EventHub.getInstance().debug("d", "Update menu with quota type: " + updatedQuota.newQuotaType);
				owner.rowsAdapter.notifyArrayItemRangeChanged(1, 1);
			}
			break;
		}
	}
}
