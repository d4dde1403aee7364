/*
 * Holds a MainMenuFragment as owner and acts as the ad carousel row presenter's carousel listener.
 */
package app.mainmenu;

import com.symerex.client.connect.tv.hpt.ui.AdCarouselRowPresenter;

public final class AdCarouselListener implements AdCarouselRowPresenter.CarouselListener
{
	public final MainMenuFragment owner;

	public AdCarouselListener(MainMenuFragment owner)
	{
		this.owner = owner;
	}
}
