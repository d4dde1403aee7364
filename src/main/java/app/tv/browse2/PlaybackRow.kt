/*
 * An InlineRowPresenter holding an optional InlinePlayerController, which is null until assigned.
 */
package app.tv.browse2

import com.symerex.client.connect.tv.playback.InlinePlayerController

class PlaybackRow : InlineRowPresenter()
{
	var playbackController: InlinePlayerController? = null
}
