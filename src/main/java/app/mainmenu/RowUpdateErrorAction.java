/*
 * Handles the failure side for main menu rows. eventType 0 treats the value as a fetch error for
 * recently watched content and clears the rows, and any other value is read as a notification
 * state change.
 */
package app.mainmenu;

import rx.functions.Action1;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.notification.NotificationHelper;

public final class RowUpdateErrorAction implements Action1
{
	public final int eventType;
	public final MainMenuFragment owner;

	public RowUpdateErrorAction(MainMenuFragment owner, int eventType)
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
			final Throwable e = (Throwable) notification;
			owner.clearRows();
			EventHub.getInstance().error("d", "Error while fetching recently watched content {}", e.getMessage());
			break;
		default:
			NotificationHelper.NotificationState updatedState = (NotificationHelper.NotificationState) notification;
			// Any state that arrives redraws the single row at index 1.
			owner.rowsAdapter.notifyArrayItemRangeChanged(1, 1);
			break;
		}
	}
}
