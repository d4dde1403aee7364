/*
 * Success handler for resumeProgram's Single. For live content it builds a PlaybackTimingState
 * from the user's resume point and mode, and plays it through a PlaybackHelper made from the
 * handler's callbacks and session. Non-live content runs a RecordingTask of kind 2. For expired
 * STARTOVER content it first stores that task with StartoverChecker, and it shows an alert only if
 * one has not already been shown.
 */
package com.symerex.client.connect.tv;

import androidx.media3.exoplayer.n0_2;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.data.ResumableContent;
import com.symerex.client.connect.core.recording.RecordingTask;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

import app.dialog.SimpleAlertDialog;
import io.reactivex.rxjava3.functions.Consumer;
import app.player2.ClearCallbackOnDismiss;
import app.player2.PlaybackTimingState;
import app.player2.StartoverChecker;

public final class ResumeContentConsumer
        implements Consumer {
    public final ContentData content;
    public final String channelId;
    public final MediaResumeHandler resumer;
    public final UserExperienceModel userExperience;

    public ResumeContentConsumer(MediaResumeHandler mediaResumeHandler, UserExperienceModel userExperienceModel, ContentData contentData, String channelId) {
        this.resumer = mediaResumeHandler;
        this.userExperience = userExperienceModel;
        this.content = contentData;
        this.channelId = channelId;
    }

    @Override
    public final void accept(Object obj) {
        ResumableContent resumableContent = (ResumableContent) obj;
        MediaResumeHandler mediaResumeHandler = this.resumer;
        boolean equals = true;
        if (resumableContent.live) {
            PlaybackHelper playbackHelper;
            ResumableContent.Type type = resumableContent.type;
            // Looping is enabled only for CATCHUP content when the user is not in LIVE_MODE.
            boolean catchupOutsideLive = ResumableContent.Type.CATCHUP.equals(type) && UserExperienceModel.Mode.LIVE_MODE != this.userExperience.mode;
            boolean liveMode = UserExperienceModel.Mode.LIVE_MODE == this.userExperience.mode;
            UserExperienceModel userExperienceModel = this.userExperience;
            ContentData contentData = this.content;
            long resumeMillis = userExperienceModel.resumeMillis;
            PlaybackTimingState playbackTimingState = new PlaybackTimingState(contentData);
            // Milliseconds become whole seconds by integer division, e.g. 95500 ms gives 95.
            playbackTimingState.resumePosition = resumeMillis / 1000;
            playbackTimingState.prepared = true;
            if (!catchupOutsideLive) {
                equals = false;
            }
            playbackTimingState.looping = equals;
            // Seeking is allowed only in LIVE_MODE, independent of the content type.
            playbackTimingState.seekable = liveMode;
            playbackTimingState.showControls = false;
            playbackHelper = new PlaybackHelper(mediaResumeHandler.playbackContext, mediaResumeHandler.playerSession);
            playbackHelper.play(playbackTimingState);
            return;
        }
        ContentData contentData2 = this.content;
        String channelId = this.channelId;
        ResumableContent.Type type2 = resumableContent.type;
        RecordingTask recordingTask = new RecordingTask(2, mediaResumeHandler, channelId, contentData2);
        // The live case has already returned, so live is false here, and this reduces to type !=
        // STARTOVER: every other type runs the task immediately.
        if (type2 != ResumableContent.Type.STARTOVER || resumableContent.live) {
            recordingTask.run();
        } else {
            // The task is registered before the shown check, so a repeat call replaces the stored
            // action without opening a second dialog.
            StartoverChecker.INSTANCE.setStartoverDialog(new com.symerex.client.connect.core.location.ActionDispatcher(recordingTask, 9));
            if (!StartoverChecker.INSTANCE.getStartoverDialogShown()) {
                SimpleAlertDialog.SimpleAlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
                builder.titleId = R.string.startover_expired_title;
                builder.messageId = R.string.startover_expired_message;
                builder.positiveButtonTextId = R.string.ok;
                builder.disableCancel();
                // showListener is an n0_2 built with argument 14, and the dialog has no Activity
                // and cannot be cancelled.
                builder.showListener = new n0_2(14);
                builder.dismissListener = new ClearCallbackOnDismiss();
                builder.showWithoutActivity();
            }
        }
    }
}
