package app.seasons

import android.view.View
import app.callback.PlaybackSource
import com.symerex.client.rest.data.MediaData

/**
 *  OnClickListener for the OTT play button
 *
 * @param mediaData MediaData
 * @param presenter ContentRowPresenter<*, *>
 * @param model PlaybackSource
 */
public class MediaPlayClickListener(
	public val mediaData: MediaData?,
	public val presenter: ContentRowPresenter<*, *>,
	public val model: PlaybackSource
) : View.OnClickListener {

	/**
	 * Does nothing when mediaData is null; getCurrent() may still be null and is passed through as
	 * it is.
	 */
	override fun onClick(view: View) {
		mediaData?.let {
			val data = model.getCurrent()
			presenter.deeplinkHandler.launchOtt(presenter.activity, data, mediaData)
		}
	}
}
