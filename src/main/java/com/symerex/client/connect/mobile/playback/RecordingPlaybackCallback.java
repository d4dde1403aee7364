/*
 * After a recording ends, receives the optional next program and recording and continues into them
 * on the mobile fragment. None leaves full screen. Some builds a timing state that starts at the
 * overlap between the two recordings, turns it into a playback URI, and starts playback with the
 * fragment's current configuration. If building the URI fails, the error is logged and no playback
 * starts.
 */
package com.symerex.client.connect.mobile.playback;

import android.net.Uri;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.Optional;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import app.player2.PlaybackTimingState;
import rx.functions.Action1;

import kotlin.Pair;

public final class RecordingPlaybackCallback implements Action1<Optional<Pair<ProgramData, Recording>>> {
    public final MobilePlaybackFragment fragment;
    public final Recording recording;

    public RecordingPlaybackCallback(MobilePlaybackFragment fragment, Recording recording) {
        this.fragment = fragment;
        this.recording = recording;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void call(Optional<Pair<ProgramData, Recording>> item) {
        MobilePlaybackFragment fragment = this.fragment;
        Optional<Pair<ProgramData, Recording>> optional = item;

        if (optional instanceof Optional.None) {
            fragment.exitFullScreen();

        } else {
            Optional.Some<Pair<ProgramData, Recording>> optional1 =
                    (Optional.Some<Pair<ProgramData, Recording>>) (optional);

            ProgramData nextProgram = optional1.value.getFirst();
            Recording nextRecording = optional1.value.getSecond();

            RecordingUtils.TimeRange lastRecordingTime = RecordingUtils.getEffectiveTimeRange(recording);
            RecordingUtils.TimeRange nextRecordingTime = RecordingUtils.getEffectiveTimeRange(nextRecording);
            // The offset into the next recording is the previous end minus the next start, floored
            // at zero: an end of 5000 and a start of 4700 give 300, while a start of 5200 gives 0.
            long seekPosition = Math.max(0L, lastRecordingTime.end - nextRecordingTime.start);

            ContentData contentData = ContentDataFactory.fromProgram(nextProgram);
            PlaybackTimingState timingState = new PlaybackTimingState(contentData);
            timingState.resumePosition = seekPosition;
            timingState.seekable = true;
            timingState.prepared = true;

            // The configuration is read from the fragment before the URI is built and is passed
            // unchanged to startPlayback.
            PlaybackConfiguration configuration = fragment.playbackConfiguration;
            Uri uri;
            try {
                uri = PlaybackEligibility.createPlaybackUri(timingState);
            } catch (IllegalArgumentException ex) {
                EventHub.getInstance().error("MobilePlaybackFragment", "exception in getting uri to startPlayback: {}", ex);
                return;
            }
            // isLiveMedia is set from the timing state's seekable flag before playback starts.
            if (timingState.seekable) {
                fragment.isLiveMedia = true;
            }
            fragment.startPlayback(uri, configuration);
        }
    }
}
