/*
 * Error-side consumer whose action depends on errorKind. Kind 0 ignores the value and calls
 * resumeChannel. Every other kind logs the throwable's message at info level first, then resumes
 * the channel. MediaResumeHandler passes kind 0.
 */
package com.symerex.client.connect.tv;

import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.functions.Consumer;

public final class TvRecordingErrorHandler
        implements Consumer {
    public final int errorKind;
    public final String channelId;
    public final MediaResumeHandler resumer;

    public TvRecordingErrorHandler(MediaResumeHandler mediaResumeHandler, String channelId, int errorKind) {
        this.errorKind = errorKind;
        this.resumer = mediaResumeHandler;
        this.channelId = channelId;
    }

    @Override
    public final void accept(Object obj) {
        MediaResumeHandler mediaResumeHandler;
        switch (this.errorKind) {
            // Kind 0 never casts the value, so it accepts any argument.
            case 0:
                mediaResumeHandler = this.resumer;
                mediaResumeHandler.resumeChannel(this.channelId);
                return;
            default:
                // Non-zero kinds require a Throwable argument; any other type would make this cast
                // fail.
                Throwable th = (Throwable) obj;
                mediaResumeHandler = this.resumer;
                EventHub.getInstance().info("d", "Error while resuming program {}", th.getMessage());
                mediaResumeHandler.resumeChannel(this.channelId);
                return;
        }
    }
}
