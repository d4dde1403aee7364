/*
 * An rx Action0 with two behaviours picked by kind. Kind 0 works on the session in arg1: it pauses
 * non-live content unless the configuration starts on prepare, runs a blackout check for live or
 * currently airing content, and records a timing split. Any other kind asks the fragment in arg1
 * to load the content in arg2, and starts playback of the fragment's existing uri only when no
 * load was needed.
 */
package app.session;

import android.util.TimingLogger;

import rx.functions.Action0;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import playback3.PlaybackSessionModel;

public final class PlaybackStartAction implements Action0 {
	public final int kind;
	
	public final Object arg1;
	public final Object arg2;
	

	public PlaybackStartAction(int kind, Object arg1, Object arg2) {
		this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
	
	@Override
    public final void call() {
		switch (this.kind) {
		case 0:
		  MediaSession mediaSession = (MediaSession) this.arg1;
		  TimingLogger timingLogger = (TimingLogger) this.arg2;
		  PlaybackSessionModel playbackSessionModel = mediaSession.session;
		  MediaConstants.MEDIA_TYPE liveType = MediaConstants.MEDIA_TYPE.LIVE;
		  // A null session skips the pause, and live content is never paused here.
		  if ((playbackSessionModel != null) && (liveType != playbackSessionModel.mediaType)
		                        && (!mediaSession.playbackConfiguration.startOnPrepare)) {
		    mediaSession.mediaController.getTransportControls().pause();
		  }

		  PlaybackSessionModel currentSession = mediaSession.session;
		  // Currently airing non-live content is checked too. The channel is looked up by id in
		  // the EPG repository, and an unknown id skips the blackout check.
		  if ((currentSession != null)
		      && ((currentSession.mediaType == liveType)
		          || (currentSession.primaryContent.isAiringNow()))) {
       	    String channelId = mediaSession.session.primaryContent.getChannelId();
		    EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(channelId);
		    if (channel != null) {
		      mediaSession.getBlackoutController().checkChannel(channel);
		    }
		  }

		  if (timingLogger != null) {
		    timingLogger.addSplit("invoke playback start for new playback");
		  }
		  break;
	
		default:
		    MobilePlaybackFragment fragment = (MobilePlaybackFragment) this.arg1;
		    // Playback is started directly only when loadContentIfNeeded returns false.
		    if (!fragment.loadContentIfNeeded((ContentData) this.arg2)) {
                  fragment.startPlayback(fragment.mediaUri,fragment.playbackConfiguration);
		    }

		}
	 };
  
}
