/*
 * Passes recording state changes on to a RecordedEpisodesFragment and reloads its episode list
 * only when the change asks for an immediate request; playStatus is not read.
 */
package app.recording.series;

import com.symerex.client.connect.core.recording.RecordingListener;

public final class RecordedReloadListener implements RecordingListener {
    public final RecordedEpisodesFragment fragment;

    public RecordedReloadListener(RecordedEpisodesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRecordingStateChanged(int playStatus, boolean requestImmediately) {
        if (requestImmediately) {
            fragment.loadRecording();
        }
    }
}
