/*
 * Plays a recording through the BasePlayer lifecycle, keeping the analytics content fields current
 * and adding the recording to recents. handlePlaying sets recentsPending. Whichever of
 * scheduleEndOfMedia or addRecentsOnStop (reached from stopPlayback2) first passes its guards
 * clears the flag and submits the entry, so each playing phase yields at most one entry. Positions
 * are given relative to recording_start_time. The constructor accepts only a recording that passes
 * RecordingUtils.isValidRecording.
 */
package app.player;

import android.app.Activity;
import android.content.Context;

import app.player2.BasePlayer;
import app.session.MediaSession;
import com.symerex.client.connect.core.RecentsManager;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.Recording;
import media.MediaParams;

public class RecordingPlayer extends BasePlayer {

    public final Recording recording;

    /**
     * Set by handlePlaying and cleared just before a recents entry is submitted.
     */
    public boolean recentsPending;

    public RecordingPlayer(MediaSession mediaSession, Context context, Activity activity, MediaParams mediaParams,
                           StreamSessionManager sessionManager, String title) {
        super(mediaSession, context, activity, mediaParams, sessionManager, title);

        recording = mediaSession.session.getRecording();

        // Rejecting null here matters because getCurrentPosition and resumePlayback read recording
        // fields without checking for null.
        if (recording == null || !RecordingUtils.isValidRecording(recording)) {
            throw new IllegalArgumentException("Recording object should be full details recording!");
        }
    }

    @Override
    public final void resumePlayback() {
        // The length handed to stall recovery is end minus start time. For example, start 1000 and
        // end 4600 give 3600.
        stallRecovery.start(MediaConstants.MEDIA_TYPE.VOD, getCurrentPosition(), recording.recording_end_time -
                recording.recording_start_time);

        updateAnalytics();

        EventHub.getInstance().info("j", "log video start for recording named {}", recording.name);

        EventHub.getInstance().publish(new PlaybackStartedEvent());
    }

    @Override
    public void scheduleEndOfMedia() {
        super.scheduleEndOfMedia();

        // Clearing the flag before submitting means a later stop cannot add a second entry for the
        // same playing phase.
        if (initialized && recentsPending && recording != null) {
            EventHub.getInstance().info("j", "Add recents for recording player on EOM.");
            recentsPending = false;

            // The end-of-media entry records the recording's full duration as its play time, not
            // the current media time.
            long duration = ClientUtils.getRecordingDuration(recording);

            RecentsManager.logRecents("Add recents for Recording.");

            RecentsManager.submitRecents(RecentsManager.buildRecentItems(ContentDataFactory.fromRecording(recording),
                    duration, false));
        }
    }

    @Override
    public final void handlePlaying() {
        super.handlePlaying();
        recentsPending = true;
    }

    @Override
    public final void onStopped() {
        EventHub.getInstance().info("j", "onStopped()");
        updateAnalytics();

        super.onStopped();
    }

    @Override
    public final void logMediaStart() {
        super.logMediaStart();

        if (!released) {
            updateAnalytics();

            // Calculate Video Position
            String videoStartPosition = String.valueOf(getCurrentPosition());
            EventHub.getInstance().mediaStats.VideoStartPosition = videoStartPosition;
        }
    }

    @Override
    public void stopPlayback2() {
        // startPosition is the media time clamped at zero, and getCurrentPosition later offsets it
        // by the recording start.
        if (null != player && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            startPosition = Math.max(0, getMediaTime());

           // Recents are added on stop only when no error occurred and playbackStarted is false.
           if (!errorOccurred && !playbackStarted) {
                addRecentsOnStop();
            }
        }

        // Position capture and recents run before the base stop logic.
        super.stopPlayback2();
    }

    /**
     * Add recents on playback stopped.
     */
    public void addRecentsOnStop() {
        EventHub.getInstance().info("j", "Add recents for recording player on playback stopped.");
        // Same guard as the end-of-media path, plus a live player, because getMediaTime is read
        // below.
        if (initialized && recentsPending && recording != null && player != null) {
            recentsPending = false;

            RecordingUtils.TimeRange timeRange = RecordingUtils.getEffectiveTimeRange(recording);
            // Play time is measured from the effective range start. For example, media time 5000
            // with range start 3000 records 2000.
            long playTime = getMediaTime() - timeRange.start;

            RecentsManager.logRecents("Add recents for Recording.");

            RecentsManager.submitRecents(RecentsManager.buildRecentItems(ContentDataFactory.fromRecording(recording),
                    playTime, false));
        }
    }

    /**
     * Update Analytics content for recording playback.
     */
    public void updateAnalytics() {
        // Both content slots get the recording, then ContentType_2 is set from state and category.
        // If a recording is both on air and finished, the finished labels win because they are
        // written last. The two ternaries are written inverted, but each maps a category
        // containing "movies" to Movie and anything else to Show.
        if (null != recording) {
            EventHub.getInstance().lastContent.update(recording, "recording");
            EventHub.getInstance().currentContent.update(recording, "recording");

            if (RecordingUtils.isRecordingOnAir(recording)) {
                EventHub.getInstance().lastContent.ContentType_2 = (recording.category.contains(
                        "movies"
                )) ? "Live - Recording (Movie)" : "Live - Recording (Show)";

                EventHub.getInstance().currentContent.ContentType_2 = (!recording.category.contains(
                        "movies"
                )) ? "Live - Recording (Show)" : "Live - Recording (Movie)";
            }

            if (RecordingUtils.isRecordingFinished(recording)) {
                EventHub.getInstance().lastContent.ContentType_2 = (recording.category.contains(
                        "movies"
                )) ? "Recording (Movie)" : "Recording (Show)";

                EventHub.getInstance().currentContent.ContentType_2 = (!recording.category.contains(
                        "movies"
                )) ? "Recording (Show)" : "Recording (Movie)";
            }
        }

        // Media stats are pushed even when no recording is set.
        EventHub.getInstance().mediaStats.update(mediaStats);
    }

    @Override
    public final String getMediaUrl() {
        return (recording != null)? recording.id : null;
    }

    @Override
    public final long getCurrentPosition() {
        // Offset of startPosition from the recording start, floored at zero. For example, 1500
        // with start 1000 gives 500, and 800 gives 0.
        return ((startPosition - recording.recording_start_time) > 0)
                ? startPosition - recording.recording_start_time
                : 0;
    }
}
