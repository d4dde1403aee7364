/*
 * Handles a recording error by calling handleRecordingError with two runnables: a variant 2
 * RecordingActionRunnable, which removes the recording on the server, and a
 * RecordingCleanupRunnable, which notifies the listener of cancellation. Unlike
 * RecordingActionErrorConsumer, it does not report a failed state to the listener first.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.Consumer;

public final class RecordingErrorConsumer implements Consumer {
    public final RecordingListener listener;
    public final ContentData contentData;
    public final RecordingActionManager handler;

    public RecordingErrorConsumer(RecordingActionManager recordingActionManager, ContentData contentData, RecordingListener recordingListener) {
        this.handler = recordingActionManager;
        this.contentData = contentData;
        this.listener = recordingListener;
    }

    @Override
    public final void accept(Object obj) {
        RecordingActionManager recordingActionManager = this.handler;
        RecordingListener recordingListener = this.listener;
        recordingActionManager.handleRecordingError((Throwable) obj, new RecordingActionRunnable(recordingActionManager, this.contentData, recordingListener, 2), new RecordingCleanupRunnable(recordingActionManager, recordingListener));
    }
}
