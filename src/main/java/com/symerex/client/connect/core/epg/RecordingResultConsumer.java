package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.Optional;
import com.symerex.client.connect.tv.MediaResumeHandler;
import com.symerex.client.connect.tv.playback.PlaybackHelper;
import com.symerex.client.rest.data.Recording;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Resumes a saved recording. Kind 2 takes the fetched Optional recording and plays it (from its
 * saved position); kind 1 takes the fetch error. A missing recording or an error falls back to the
 * default content.
 */
public final class RecordingResultConsumer implements Consumer {
    public final int kind;
    public final MediaResumeHandler resumer;
    public final ContentData content;

    public RecordingResultConsumer(int kind, MediaResumeHandler mediaResumeHandler, ContentData contentData) {
        this.kind = kind;
        this.resumer = mediaResumeHandler;
        this.content = contentData;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackHelper playbackHelper = new PlaybackHelper(resumer.playbackContext, resumer.playerSession);
        if (kind == 2 && obj instanceof Optional.Some && ((Optional.Some<?>) obj).value != null) {
            playbackHelper.playContent(ContentDataFactory.fromRecording((Recording) ((Optional.Some<?>) obj).value));
            return;
        }
        if (kind == 1) {
            EventHub.getInstance().info("d", "Error while resuming recording {}", ((Throwable) obj).getMessage());
        }
        playbackHelper.reloadContent(false);
    }
}
