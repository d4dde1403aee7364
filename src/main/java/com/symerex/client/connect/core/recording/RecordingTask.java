package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.MediaResumeHandler;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

/**
 * Runnable whose arguments the kind interprets. Kind 2 (ResumeContentConsumer): a program that is
 * not resumed live plays its own content; without content its channel is resumed instead.
 */
public final class RecordingTask implements Runnable {
    public final int kind;
    public final MediaResumeHandler resumer;
    public final String channelId;
    public final ContentData content;

    public RecordingTask(int kind, MediaResumeHandler resumer, String channelId, ContentData content) {
        this.kind = kind;
        this.resumer = resumer;
        this.channelId = channelId;
        this.content = content;
    }

    @Override
    public final void run() {
        if (content == null) {
            resumer.resumeChannel(channelId);
            return;
        }
        new PlaybackHelper(resumer.playbackContext, resumer.playerSession).playContent(content);
    }
}
