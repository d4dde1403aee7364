/*
 * Runs recordEpisodes on the manager with the stored series helper and listener.
 */
package com.symerex.client.connect.core.recording;

import functions.AdTask;

public final class RecordingCallbackRunnable implements AdTask {
    public final SeriesRecordingHelper helper;
    public final RecordingListener listener;
    public final RecordingActionManager handler;
    public final int variant;

    public RecordingCallbackRunnable(RecordingActionManager recordingActionManager, SeriesRecordingHelper seriesRecordingHelper, RecordingListener recordingListener, int i) {
        this.variant = i;
        this.handler = recordingActionManager;
        this.helper = seriesRecordingHelper;
        this.listener = recordingListener;
    }

    @Override
    public final void run() {
        // Variant 0 and every other value make the same call, so variant does not change the
        // result.
        switch (this.variant) {
            default:
                this.handler.recordEpisodes(this.helper, this.listener);
                return;
            case 0:
                this.handler.recordEpisodes(this.helper, this.listener);
                return;
        }
    }
}
