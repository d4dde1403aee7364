/*
 * Media controller callback that acts once per change of state code. When the code becomes 3 and
 * the current content is live, it sends a mute state and unregisters the CustomActionSender
 * callback from the controller.
 */
package app.session;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.core.media.MediaAlertHelper;

public final class PlaybackStateListener extends MediaControllerCompat.Callback {
	public PlaybackStateCompat lastState;

	public final MediaControllerCompat controller;

	public PlaybackStateListener(MediaControllerCompat controller) {
		this.controller = controller;
	}

	@Override
	public void onPlaybackStateChanged(PlaybackStateCompat state) {
		// Repeated reports of the same state code are ignored, while the first report always
		// counts.
		if ((this.lastState == null) || (this.lastState.getState() != state.getState())) {
			this.lastState = state;
			if ((state.getState() == 3) && (MediaAlertHelper.isCurrentContentLive())) {
				CustomActionSender.sendMuteState(this.controller, true);
				this.controller.unregisterCallback(CustomActionSender.instance);
			}
		}
	}
}
