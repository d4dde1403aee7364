/*
 * Holds a MainMenuFragment as owner while implementing the HPT callbacks listener interface.
 */
package app.mainmenu;

import com.symerex.client.connect.tv.hpt.util.HptCallbacks;

public final class HptListener implements HptCallbacks.Listener
{
	public final MainMenuFragment owner;

	public HptListener(MainMenuFragment owner)
	{
		this.owner = owner;
	}
}
