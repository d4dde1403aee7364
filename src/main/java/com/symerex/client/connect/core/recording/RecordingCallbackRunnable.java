package com.symerex.client.connect.core.recording;

import functions.AdTask;

/**
 * Runs recordEpisodes for every variant value, so the variant does not change the behaviour.
 */
public final class RecordingCallbackRunnable implements AdTask {
    public final SeriesRecordingHelper helper;
    public final RecordingListener listener;
    public final RecordingActionHandler2 handler;
    public final int variant;

    public RecordingCallbackRunnable(RecordingActionHandler2 recordingActionHandler2, SeriesRecordingHelper seriesRecordingHelper, RecordingListener recordingListener, int i) {
        this.variant = i;
        this.handler = recordingActionHandler2;
        this.helper = seriesRecordingHelper;
        this.listener = recordingListener;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            default:
                RecordingActionHandler2 recordingActionHandler2 = this.handler;
                recordingActionHandler2.recordEpisodes(this.helper, this.listener);
                return;
            case 0:
                RecordingActionHandler2 actionHandler = this.handler;
                actionHandler.recordEpisodes(this.helper, this.listener);
                return;
        }
    }
}
