/*
 * Runs one of two follow-up recording steps on the manager. Variant 0 records from the schedule,
 * and any other variant loads series options. It is used as the dialog's negative action and by
 * SeriesRecordDialogCancelListener.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

import functions.AdTask;

public final class RecordingDismissRunnable implements AdTask {
    public final RecordingListener listener;
    public final ContentData contentData;
    public final RecordingActionManager handler;
    public final int variant;

    public RecordingDismissRunnable(RecordingActionManager recordingActionManager, ContentData contentData, RecordingListener recordingListener, int i) {
        this.variant = i;
        this.handler = recordingActionManager;
        this.listener = recordingListener;
        this.contentData = contentData;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                this.handler.recordFromSchedule(this.contentData, this.listener);
                return;
            default:
                this.handler.loadSeriesOptions(this.contentData, this.listener);
                return;
        }
    }
}
