package app.mainmenu;

import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow;
import com.symerex.client.connect.tv.hpt.util.AdsPresenter;

public final class RowCallbackThree implements AdsPresenter.Listener
{
	/**
	 * Kept so callbacks can reach the menu fragment.
	 */
	public final MainMenuFragment owner;

	public RowCallbackThree(MainMenuFragment owner)
	{
		this.owner = owner;
	}

	/** Puts a ready ad row into the menu's carousel slot. */
	@Override
	public void onAdRowSharingContextAvailable(AdCarouselRow row, boolean scheduleFocus)
	{
		owner.replaceAds(row, scheduleFocus);
	}
}
