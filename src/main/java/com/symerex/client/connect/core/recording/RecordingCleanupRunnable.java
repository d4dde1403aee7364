package com.symerex.client.connect.core.recording;

import functions.AdTask;

/**
 * Tells the listener the recording action was cancelled. The stored handler is not used here.
 */
public final class RecordingCleanupRunnable implements AdTask {
    public final RecordingListener listener;
    public final RecordingActionHandler2 handler;

    public RecordingCleanupRunnable(RecordingActionHandler2 recordingActionHandler2, RecordingListener recordingListener) {
        this.handler = recordingActionHandler2;
        this.listener = recordingListener;
    }

    @Override
    public final void run() {
        RecordingActionHandler.notifyCancelled(this.listener);
    }
}
