/*
 * Holds a MainMenuFragment as owner for an ad carousel row presenter's carousel callback
 * interface.
 */
package app.mainmenu;

import com.symerex.client.connect.tv.hpt.ui.AdCarouselRowPresenter;

public final class AdCarouselCallback implements AdCarouselRowPresenter.CarouselCallback
{
	public final MainMenuFragment owner;

	public AdCarouselCallback(MainMenuFragment owner)
	{
		this.owner = owner;
	}
}
