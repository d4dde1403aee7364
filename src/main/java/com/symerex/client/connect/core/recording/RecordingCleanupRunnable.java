/*
 * Reports a cancelled recording flow to the listener through
 * RecordingActionHandler.notifyCancelled. RecordingErrorConsumer passes it as the second runnable
 * to handleRecordingError.
 */
package com.symerex.client.connect.core.recording;

import functions.AdTask;

public final class RecordingCleanupRunnable implements AdTask {
    public final RecordingListener listener;
    public final RecordingActionManager handler;

    public RecordingCleanupRunnable(RecordingActionManager recordingActionManager, RecordingListener recordingListener) {
        this.handler = recordingActionManager;
        this.listener = recordingListener;
    }

    @Override
    public final void run() {
        RecordingActionHandler.notifyCancelled(this.listener);
    }
}
