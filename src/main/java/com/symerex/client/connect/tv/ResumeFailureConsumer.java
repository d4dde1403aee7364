/*
 * Error consumer that logs the channel id, time and throwable at debug level, then reloads the
 * current content through a PlaybackHelper built from the handler's callbacks and session.
 */
package com.symerex.client.connect.tv;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

import io.reactivex.rxjava3.functions.Consumer;

public final class ResumeFailureConsumer
        implements Consumer {
    public final long time;
    public final String channelId;
    public final MediaResumeHandler resumer;

    public ResumeFailureConsumer(MediaResumeHandler mediaResumeHandler, String channelId, long time) {
        this.resumer = mediaResumeHandler;
        this.channelId = channelId;
        this.time = time;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        MediaResumeHandler mediaResumeHandler = this.resumer;
        // The time is boxed so it fills the second placeholder, and the throwable fills the third.
        EventHub.getInstance().debug("d", "Media resume: could not get program data for channel id {} at time {}, error: {}", this.channelId, Long.valueOf(this.time), th);
        // Playback falls back to a reload with false, whatever the error was.
        new PlaybackHelper(mediaResumeHandler.playbackContext, mediaResumeHandler.playerSession).reloadContent(false);
    }
}
