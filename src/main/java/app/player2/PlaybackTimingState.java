/*
 * Holds per-content playback settings and flags, and works out where playback resumes when it is
 * created. The constructor takes a start position that depends on the content type and the saved
 * resume position for the content id, and keeps the saved position unless the pair counts as
 * completed.
 */
package app.player2;

import android.util.TimingLogger;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ClientUtils;

public final class PlaybackTimingState {

    public final ContentData contentData;

    /**
     * The -1 default never survives construction, because the constructor always assigns this
     * field.
     */
    public long resumePosition = -1L;
    public boolean seekable;
    public boolean autoStart = true;
    public boolean looping = false;
    public boolean muted;
    public boolean showControls = true;
    public boolean released = false;
    public boolean prepared;
    public boolean visible = false;

    public TimingLogger timingLogger;

    /** Whether the checks before playback run; a channel change starts without them. */
    public boolean startFlightCheck = true;

    public PlaybackTimingState(ContentData contentData) {
        this.contentData = contentData;
        long startPosition = resolveStartPosition(contentData);
        long rpos = ClientUtils.getResumePosition(contentData.contentId);
        // start from the beginning when the saved position counts as completed
        resumePosition = ClientUtils.isCompleted(startPosition, rpos) ? 0 : rpos;
    }

    /**
     * VOD and catch-up content use sortOrder, a recording uses its recording duration, and any
     * other content gets 0; the checks run in that order, so content that matches several takes
     * the first.
     */
    public static long resolveStartPosition(ContentData data) {
        if (data.isVod()) {
            return data.sortOrder;
        } else if (data.isRecording()) {
            return ClientUtils.getRecordingDuration(data.recording);
        } else if (data.isCatchupEnabled()) {
            return data.sortOrder;
        }
        return 0;
    }

}
