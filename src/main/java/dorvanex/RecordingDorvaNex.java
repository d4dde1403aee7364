/*
 * Builds each overlay row with a new RecordingOptionDelegate that gets the RecordingView and
 * RecordingListener given to the constructor.
 */
package dorvanex;

import modules.PresenterItem;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingListener;
import com.symerex.client.connect.core.recording.RecordingView;

import recordingoptions.RecordingOptionDelegate;

public final class RecordingDorvaNex extends DorvaNex {
    public final RecordingView recording;
    public final RecordingListener recordingManager;

    public RecordingDorvaNex(RecordingView recording, RecordingListener recordingManager) {
        this.recording = recording;
        this.recordingManager = recordingManager;
    }

    @Override
    public final PresenterItem createItem(final ContentData contentData) {
        // Each row gets its own delegate object, but all delegates refer to the same recording and
        // listener.
        return new PresenterItem<>(contentData, new RecordingOptionDelegate(recording, recordingManager));
    }
}
