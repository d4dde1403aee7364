/*
 * Resumes playback either as a live channel or as a specific program. resumeChannel looks the
 * channel up in the EPG repository and plays it through a PlaybackHelper built from the stored
 * callbacks and host. resumeProgram chooses a Single that yields a ResumableContent. On success
 * the result goes to ResumeContentConsumer, which uses this handler's playbackContext and
 * playerSession to start playback. On error it goes to TvRecordingErrorHandler with kind 0, which
 * falls back to resumeChannel for the same channel id.
 */
package com.symerex.client.connect.tv;

import android.annotation.SuppressLint;

import app.captions.ResumeContentMapper;
import app.connect.component.ConnectComponentImpl;
import app.mainmenu.ActivityHost;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.dr.DisasterRecoveryManager;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.media.MediaAlertHelper;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.data.ResumableContent;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

public final class MediaResumeHandler {
    public static final int DEFAULT_FLAG = 0;
    public Disposable resumeDisposable;
    public Disposable contentDisposable;
    public final ActivityHost playerSession;
    public final PlaybackCallbacks playbackContext;
    public final DisasterRecoveryManager disasterRecovery;

    public MediaResumeHandler(ActivityHost activityHost, PlaybackCallbacks playbackContext, DisasterRecoveryManager disasterRecovery) {
        this.playerSession = activityHost;
        this.playbackContext = playbackContext;
        this.disasterRecovery = disasterRecovery;
    }

    /**
     * An unknown channel id returns null from the repository and is skipped silently, with no
     * playback and no error.
     */
    public final void resumeChannel(String channelId) {
        EpgChannel channel = AppManager.mainController.getEpgRepository().getChannel(channelId);
        if (channel != null) {
            ContentData fromChannel = ContentDataFactory.fromChannel(channel);
            ActivityHost activityHost = this.playerSession;
            new PlaybackHelper(this.playbackContext, activityHost).playContent(fromChannel);
        }
    }

    /**
     * The checks run in a fixed order: recovery mode wins over lite UX mode, and only when neither
     * applies is the blackout check consulted.
     */
    @SuppressLint("CheckResult")
    public final void resumeProgram(ContentData contentData, UserExperienceModel userExperienceModel) {
        // contentData.programData must be present; the channel id is taken before branching
        // because both the consumer and the error handler need it.
        String channel_id = contentData.programData.channel_id;
        Single just;
        if (this.disasterRecovery.isInRecoveryMode()) {
            // In recovery mode the result is OTHER and not live, so the consumer runs a
            // RecordingTask instead of live playback.
            just = Single.just(new ResumableContent(ResumableContent.Type.OTHER, false));
        } else if (((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().isLiteUXMode()) {
            // In lite UX mode the type is LIVE but the live flag is false, so this also takes the
            // consumer's non-live path.
            just = Single.just(new ResumableContent(ResumableContent.Type.LIVE, false));
        } else {
            int zeroValue = MediaAlertHelper.ZERO_VALUE;
            // isBlackedOut returns an RxJava 2 Single, which RxJavaInterop converts to RxJava 3
            // after ResumeContentMapper turns the result into a ResumableContent.
            just = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(ContentDataUtils.isBlackedOut(contentData).map(new ResumeContentMapper(contentData, -1, -1L, -1L)));
        }
        ResumeContentConsumer resumeContentConsumer = new ResumeContentConsumer(this, userExperienceModel, contentData, channel_id);
        // errorKind 0 makes the handler call resumeChannel directly, without logging the error.
        TvRecordingErrorHandler recordingErrorHandler = new TvRecordingErrorHandler(this, channel_id, 0);
        // ConsumerSingleObserver passes a success value to the first consumer and a throwable to
        // the second, so exactly one of them runs.
        just.subscribe(new ConsumerSingleObserver<>(resumeContentConsumer, recordingErrorHandler));
    }
}
