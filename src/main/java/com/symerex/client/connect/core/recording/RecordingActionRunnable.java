/*
 * Runs one of three recording steps on a RecordingActionManager, chosen by variant. Variants 0 and
 * 1 first check canRecordWithinQuota and then load series options (0) or show the series-record
 * dialog (1). Any other variant removes the recording on the server with no quota check.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

import functions.AdTask;

public final class RecordingActionRunnable implements AdTask {
    public final RecordingListener listener;
    public final ContentData contentData;
    public final RecordingActionManager handler;
    public final int variant;

    public RecordingActionRunnable(RecordingActionManager recordingActionManager, ContentData contentData, RecordingListener recordingListener, int i) {
        this.variant = i;
        this.handler = recordingActionManager;
        this.listener = recordingListener;
        this.contentData = contentData;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                RecordingActionManager recordingActionManager = this.handler;
                ContentData contentData = this.contentData;
                RecordingListener recordingListener = this.listener;
                // When the quota check returns false, this runnable does nothing more itself.
                if (recordingActionManager.canRecordWithinQuota(contentData, recordingListener)) {
                    recordingActionManager.loadSeriesOptions(contentData, recordingListener);
                    return;
                }
                return;
            case 1:
                RecordingActionManager dialogHandler = this.handler;
                ContentData dialogContent = this.contentData;
                RecordingListener dialogListener = this.listener;
                if (dialogHandler.canRecordWithinQuota(dialogContent, dialogListener)) {
                    dialogHandler.showSeriesRecordDialog(dialogContent, dialogListener);
                    return;
                }
                return;
            default:
                // RecordingErrorConsumer creates this runnable with variant 2, which lands here.
                this.handler.removeRecordingOnServer(this.contentData, this.listener);
                return;
        }
    }
}
