package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

import functions.AdTask;

/**
 * Variant 0 records from the schedule. Any other variant loads the series options for the content.
 */
public final class RecordingDismissRunnable implements AdTask {
    public final RecordingListener listener;
    public final ContentData contentData;
    public final RecordingActionHandler2 handler;
    public final int variant;

    public RecordingDismissRunnable(RecordingActionHandler2 recordingActionHandler2, ContentData contentData, RecordingListener recordingListener, int i) {
        this.variant = i;
        this.handler = recordingActionHandler2;
        this.listener = recordingListener;
        this.contentData = contentData;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                RecordingActionHandler2 recordingActionHandler2 = this.handler;
                recordingActionHandler2.recordFromSchedule(this.contentData, this.listener);
                return;
            default:
                RecordingActionHandler2 actionHandler = this.handler;
                actionHandler.loadSeriesOptions(this.contentData, this.listener);
                return;
        }
    }
}
