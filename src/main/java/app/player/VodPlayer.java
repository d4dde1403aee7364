/*
 * Plays an on-demand item through the BasePlayer lifecycle, mirroring the content slots into
 * analytics and adding recents entries. Unlike the recording player there is no pending flag:
 * every end-of-media call while initialized submits the full duration, and stopPlayback2 submits
 * the current media time inline. vodData comes from the session's primary content, and several
 * methods dereference it without a null check.
 */
package app.player;

import android.app.Activity;
import android.content.Context;

import app.player2.BasePlayer;
import app.session.MediaSession;
import com.symerex.client.connect.core.RecentsManager;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.rest.data.VideoOnDemandData;
import media.MediaParams;

public final class VodPlayer extends BasePlayer {

	public final VideoOnDemandData vodData;

	public VodPlayer(MediaSession mediaSession, Context context, Activity activity, MediaParams mediaParams,
					 StreamSessionManager sessionManager, String title) {
		super(mediaSession, context, activity, mediaParams, sessionManager, title);

		vodData = mediaSession.session.primaryContent.vodData;
	}

	@Override
	public final void resumePlayback() {

		// Stall recovery starts from the raw media time and the item's own duration.
		stallRecovery.start(MediaConstants.MEDIA_TYPE.VOD, getMediaTime(), vodData.duration);

		EventHub.getInstance().lastContent.update(vodData, null);
		EventHub.getInstance().mediaStats.update(mediaStats);

		EventHub.getInstance().info("k", "Log video start for on demand item named {}", vodData.name);

		EventHub.getInstance().publish(new PlaybackStartedEvent());
	}

	@Override
	public final void scheduleEndOfMedia() {
		super.scheduleEndOfMedia();

		if (initialized && vodData != null) {
			RecentsManager.logRecents("Add recents for vod");

			// The end-of-media entry records the full duration as its play time.
			RecentsManager.submitRecents(RecentsManager.buildRecentItems(ContentDataFactory.fromVod(vodData),
					vodData.duration, false));
		}
	}

	@Override
	public final void onStopped() {
		EventHub.getInstance().info("k", "onStopped()");

		EventHub.getInstance().currentContent.update(vodData, null);
		EventHub.getInstance().lastContent.update(vodData, null);

		super.onStopped();
	}

	@Override
	public final void logMediaStart() {
		super.logMediaStart();

		if (!released) {
			EventHub.getInstance().currentContent.update(vodData, null);
			EventHub.getInstance().lastContent.update(vodData, null);
        }
	}

	@Override
	public final void stopPlayback2() {
		EventHub.getInstance().info("k", "stop PlaybackInstance: {}", player);

		if (player != null && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
			// The clamped position is stored in startPosition.
			startPosition = (long) Math.max(0, getMediaTime());

			// Recents are added only when no error occurred and playbackStarted is false.
			if (!errorOccurred && !playbackStarted) {
				EventHub.getInstance().info("k", "Recents Add VOD");

				if (initialized && vodData != null && player != null) {
					// The entry uses the current media time.
					long currentTime = getMediaTime();

					RecentsManager.logRecents("Add recents for vod");

					RecentsManager.submitRecents(RecentsManager.buildRecentItems(ContentDataFactory.fromVod(vodData),
							currentTime, false));
				}
			}
		}

		super.stopPlayback2();
	}

	@Override
	public final String getMediaUrl() {
		return vodData.id;
	}

	@Override
	public final long getCurrentPosition() {
		return getMediaTime();
	}
}
