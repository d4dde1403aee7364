/*
 * Plays a catch-up recording of an EPG program on top of RecordingPlayer, pairing the session's
 * recording with a program key built from the session's primary content. The constructor fills
 * gaps in the recording's metadata from the program and decides whether start-over applies. A
 * recents entry is written by whichever of the end-of-media or stop paths runs first while
 * recentsPending is set. Analytics labels come from the program's catch-up and start-over flags
 * and from whether it is live.
 */
package app.player;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.RecentsManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;

import app.session.MediaSession;

import media.MediaParams;

public final class CatchupPlayer extends RecordingPlayer {
    /**
     * Null when the session has no primary content, and its program field may also be null, so
     * each use checks both levels.
     */
    public final ProgramKey program;
    public final Recording recording2;
    public final boolean startOverEnabled;

    public CatchupPlayer(MediaSession mediaSession2, Context context, Activity activity,
                         MediaParams params, StreamSessionManager manager, String tag) {
        super(mediaSession2, context, activity, params, manager, tag);
        Recording recording = mediaSession2.session.getRecording();
        ContentData contentData = mediaSession2.session.primaryContent;
        program = contentData != null
                ? new ProgramKey(contentData.programData) : null;
        // Category and genre list are copied from the program only when the recording's own value
        // is null or empty, so metadata the recording already has is kept.
        if (recording != null && StringUtils.isNullOrEmpty(recording.category)) {
            if (program != null && program.program != null) {
                recording.category = program.program.category;
            }
        }
        if (program != null && program.program != null && recording != null &&
                StringUtils.isNullOrEmpty(recording.genre_list)) {
            recording.genre_list = program.program.genre_list;
        }
        recording2 = recording;
        // Start-over is enabled only when the recording is still on air and the program allows
        // start-over. A finished recording never gets it, whatever the program flag says.
        boolean startOverEnabled = false;
        if (recording2 != null) {
            if (RecordingUtils.isRecordingOnAir(recording2)) {
                if (program != null && program.program != null &&
                        program.program.is_startover_enabled) {
                    startOverEnabled = true;
                }
            }
        }
        this.startOverEnabled = startOverEnabled;
    }

    @Override
    public final void scheduleEndOfMedia() {
        // Clearing recentsPending before the add stops addRecentsOnStop from writing a second
        // entry. At end of media the full program duration is recorded. When the program data is
        // missing, the flag stays set.
        if (initialized && recentsPending) {
            if (program != null && program.program != null) {
                EventHub.getInstance().info("a", "Add recents for Catchup player on EOM.");
                recentsPending = false;
                RecentsManager.addCatchupRecent(program, recording2,
                        program.program.duration,
                        startOverEnabled);
            }
        }
        super.scheduleEndOfMedia();
    }

    @Override
    public final void stopPlayback2() {
        if (player != null && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            // A negative media time is clamped to zero before it is kept as the playback position.
            playbackPositionSeconds = Math.max(0L, getMediaTime());
            // Recents are added on stop only when no error occurred and playbackStarted is false.
            if (!errorOccurred && !playbackStarted) {
                addRecentsOnStop();
            }
        }
        super.stopPlayback2();
    }

    @Override
    public final void addRecentsOnStop() {
        if (initialized && recentsPending) {
            if (program != null && player != null) {
                // The flag is cleared before the offset check, so a negative offset drops the
                // entry for good instead of leaving it for a later path.
                recentsPending = false;
                long timeMillis = getMediaTime() - program.program.start_time;
                if (timeMillis < 0) return;
                // This is the offset into the program, capped at its duration. With start_time
                // 1000, media time 1500 and duration 300, the offset of 500 is cut to 300.
                long programDuration = Math.min(timeMillis, program.program.duration);
                RecentsManager.addCatchupRecent(program, recording2, programDuration, startOverEnabled);
            }
        }
    }

    @Override
    public final void updateAnalytics() {
        ProgramData program = (this.program != null) ? this.program.program : null;
        String recordingType = "";

        // Catch-up wins over start-over when both flags are set. With neither flag set the type
        // stays empty.
        if (program != null)
            recordingType = program.is_catchup_enabled ? "catchup" : (program.is_startover_enabled ? "startover" : "");
        if (recording2 != null) {
            EventHub.getInstance().currentContent.update(recording2, recordingType);
            EventHub.getInstance().lastContent.update(recording2, recordingType);
        }

        // These checks compare by reference. They match because recordingType is only ever assigned these
        // same string literals above.
        if (program != null && RecordingUtils.INSTANCE.isLiveProgram(program) && recordingType == "catchup") {
            // A category containing "movies" selects the Movie label. The second ternary tests the
            // negated condition with its branches swapped, so both contents get the same label.
            EventHub.getInstance().currentContent.ContentType_2 = program.category.contains("movies") ?
                    "Live - Catchup (Movie)" : "Live - Catchup (Show)";
            EventHub.getInstance().lastContent.ContentType_2 = !program.category.contains("movies") ?
                    "Live - Catchup (Show)" : "Live - Catchup (Movie)";
        }

        if (program != null && RecordingUtils.INSTANCE.isLiveProgram(program) && recordingType == "startover") {
            EventHub.getInstance().currentContent.ContentType_2 = program.category.contains("movies") ?
                    "Live - StartOver (Movie)" : "Live - StartOver (Show)";
            EventHub.getInstance().lastContent.ContentType_2 = !program.category.contains("movies") ?
                    "Live - StartOver (Show)" : "Live - StartOver (Movie)";
        }

        // A non-live program is always labelled plain Catchup, whatever the value of recordingType.
        if (program != null && !RecordingUtils.INSTANCE.isLiveProgram(program)) {
            EventHub.getInstance().currentContent.ContentType_2 = program.category.contains("movies") ?
                    "Catchup (Movie)" : "Catchup (Show)";
            EventHub.getInstance().lastContent.ContentType_2 = !program.category.contains("movies") ?
                    "Catchup (Show)" : "Catchup (Movie)";
        }
        // Media stats are pushed even when no program or recording is known.
        EventHub.getInstance().mediaStats.update(mediaStats);
    }
}
