package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Passes a recording error to the handler, with a delete action (variant 2) and a cancellation
 * notice as the two follow-up tasks.
 */
public final class RecordingErrorConsumer implements Consumer {
    public final RecordingListener listener;
    public final ContentData contentData;
    public final RecordingActionHandler2 handler;

    public RecordingErrorConsumer(RecordingActionHandler2 recordingActionHandler2, ContentData contentData, RecordingListener recordingListener) {
        this.handler = recordingActionHandler2;
        this.contentData = contentData;
        this.listener = recordingListener;
    }

    @Override
    public final void accept(Object obj) {
        RecordingActionHandler2 recordingActionHandler2 = this.handler;
        RecordingListener recordingListener = this.listener;
        recordingActionHandler2.handleRecordingError((Throwable) obj, new RecordingActionRunnable(recordingActionHandler2, this.contentData, recordingListener, 2), new RecordingCleanupRunnable(recordingActionHandler2, recordingListener));
    }
}
