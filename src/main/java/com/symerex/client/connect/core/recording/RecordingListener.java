/*
 * Receives an action id with a success flag: true from RecordingFinishRunnable, false from
 * RecordingActionErrorConsumer.
 */
package com.symerex.client.connect.core.recording;

public interface RecordingListener {
    void onRecordingStateChanged(int state, boolean success);
}
