/*
 * Combines a session model with an Optional recording. When the Optional is Optional.Some, it
 * builds recording content from the recording and the model's program data, stores it in
 * recordingContent, and adds a timing split. Otherwise the model comes back unchanged.
 */
package playback3;

import android.util.TimingLogger;

import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.util.Optional;
import com.symerex.client.rest.data.Recording;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Stores a loaded recording, if there is one, on the session model.
 */
public final class RecordingSessionSetter implements BiFunction {

    public final TimingLogger timingLogger;

    public RecordingSessionSetter(TimingLogger timingLogger) {
        this.timingLogger = timingLogger;
    }

    @Override
    public final Object apply(Object sessionModel, Object optional) {
        PlaybackSessionModel playbackSessionModel = (PlaybackSessionModel) sessionModel;
        Optional recordingOptional = (Optional) optional;
        if (recordingOptional instanceof Optional.Some) {
            Recording recording = (Recording) ((Optional.Some) recordingOptional).value;
            // getProgramData reads liveContent, so the program passed here is null unless
            // liveContent and its program data were already set.
            playbackSessionModel.recordingContent = ContentDataFactory.fromRecordingWithProgram(recording, playbackSessionModel.getProgramData(), true);
            timingLogger.addSplit("set recording on session model");
        }
        return playbackSessionModel;
    }
}
