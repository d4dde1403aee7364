package com.symerex.client.connect.core.recording;

import functions.AdTask;

/**
 * Runs when a recording action completes. It hides the manager's ui if it is set, runs the
 * optional extra action, then reports success for actionId to the listener.
 */
public final class RecordingFinishRunnable implements io.reactivex.rxjava3.functions.Action {
    public final RecordingListener listener;
    public final RecordingActionManager handler;
    public final int actionId;
    public final io.reactivex.rxjava3.functions.Action action;

    public RecordingFinishRunnable(RecordingActionManager recordingActionManager, io.reactivex.rxjava3.functions.Action adTask, RecordingListener recordingListener, int i) {
        this.action = adTask;
        this.listener = recordingListener;
        this.handler = recordingActionManager;
        this.actionId = i;
    }

    @Override
    public final void run() throws Throwable {
        io.reactivex.rxjava3.functions.Action adTask = this.action;
        RecordingListener recordingListener = this.listener;
        if (this.handler.ui != null) {
            this.handler.ui.hide();
        }
        if (adTask != null) {
            // If this action throws, the exception propagates out of run() and the listener is not
            // told about success.
            adTask.run();
        }
        if (recordingListener != null) {
            // Called after the extra action, so the listener observes whatever state that action
            // left.
            recordingListener.onRecordingStateChanged(this.actionId, true);
        }
    }
}
