/*
 * Plays a live channel and reports its playback to the EventHub. The constructor builds one cached
 * lookup of the channel's current programs, loaded on the io scheduler and delivered on the main
 * thread. Because it is a SingleCache, the load runs at most once, and every later subscriber
 * (resume, media start, end of media, stop, playback end) gets the same result or error.
 * Foreground pause time and buffering time are subtracted from the elapsed time to give each
 * program's consumed duration. A three-second timer started on play stores the channel as the
 * profile's last channel, and a session listener closes and reopens program tracking on retry.
 */
package app.player;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.datasources.MappingFunction;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.epg.EpgRepository;
import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.media.BlackoutShownEvent;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.log.event.media.ProgramEndedEvent;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import app.captions.DispatchTask;
import app.captions.ErrorLogger;
import app.flags.FeatureOverrides;
import app.player2.BasePlayer;
import app.session.MediaSession;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.internal.operators.single.SingleCache;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;

import java.util.List;
import java.util.concurrent.TimeUnit;

import media.MediaParams;

import playback.LiveItem;

import stream.StreamInfo;

import tracks.AudioTrack;

import app.playback.tracking.PlaybackStats;

public final class LivePlayer extends BasePlayer {
    public static final int INITIAL_STATE = 0;


    /**
     * Set by logProgramEnded and reset to 0 after each program-ended event; -1 marks a computed
     * duration that came out negative.
     */
    public long consumedDurationMillis = 0L;
    /**
     * Wall-clock start of the current program, or -1 when none is tracked. logProgramEnded
     * computes a duration only when this is positive.
     */
    public long playStartedMillis = -1L;
    public long pausedDurationMillis = 0L;
    /**
     * Start of the current foreground pause, or -1 when not paused.
     */
    public long pauseStartMillis = -1L;
    /**
     * Set on every play and cleared by endPlaybackForProgram after it logs the program end, so
     * that helper logs the end only once per play.
     */
    public boolean awaitingResume = false;
    /**
     * Stays zero until handleStarted, which keeps isLiveRecentsDue false before playback starts.
     */
    public long liveRecentsStartMillis;
    /**
     * The pending three-second last-channel timer. It is disposed when a new play or a stop comes
     * first.
     */
    public LambdaObserver timeoutObserver = null;
    public EpgChannel lastStoredChannel = null;
    /**
     * The program whose tracking onRetry closes. It is set by ProgramConsumer variant 0 and by
     * onRetry.
     */
    public ProgramData currentProgram;

    /**
     * Alternate media id of the request, or empty when the session has no request. A non-empty
     * value makes logProgramStarted clear the static blackout.
     */
    public final String blackoutId;

    public final EpgChannel program;

    public final SingleCache programCache;

    public final MediaSession.MediaSessionListener playerListener = new MediaSession.MediaSessionListener() {
        @Override
        public final void onChannelSelected(EpgChannel epgChannel, MediaSessionType mediaSessionType, boolean blackoutActive) {
        }

        @Override
        public final void onMetadataChanged(PlaybackStats mediaInfo2) {
        }

        @Override
        public final void onCuePoint(StreamInfo streamInfo, PlaybackStats mediaInfo2) {
        }

        // The only listener callback that does work. It ends tracking for the previous program
        // before starting it for the session's current program, because logProgramEnded resets the
        // timers that logProgramStarted then sets.
        @Override
        public final void onRetry() {
            LivePlayer livePlayer = LivePlayer.this;
            ProgramData programData = livePlayer.playbackSession.session.getProgramData();
            livePlayer.logProgramEnded(livePlayer.currentProgram);
            livePlayer.logProgramStarted(programData);
            livePlayer.currentProgram = programData;
        }

        @Override
        public final void onTracksChanged(List list, AudioTrack audioTrack2) {
        }

        @Override
        public final void onReady() {
        }

        @Override
        public final void onEndOfMedia() {
        }

        @Override
        public final void resetStats() {
        }

        @Override
        public final void onDataReceived(byte[] bytes) {
        }

        @Override
        public final void onPositionChanged(long position) {
        }

        @Override
        public final void onSessionEnded() {
        }

        @Override
        public final void onSeek(long min, long max) {
        }

        @Override
        public final void onPrepared() {
        }

        @Override
        public final void onBufferUpdate(int percent, long duration) {
        }

    };

    public final MediaSession playbackSession;

    public LivePlayer(MediaSession mediaSession2, Context context, Activity activity, MediaParams mediaParams, StreamSessionManager streamSessionManager, String tag) {
        super(mediaSession2, context, activity, mediaParams, streamSessionManager, tag);
        // The channel must be present here, since its channelId is used at once for the program
        // query.
        this.program = mediaSession2.session.primaryContent.channelData;
        this.blackoutId = mediaSession2.mediaRequest != null ? mediaSession2.mediaRequest.getAlternateMediaId() : "";
        EpgRepository epgRepository = AppManager.mainController.getEpgRepository();
        io.reactivex.rxjava3.internal.operators.single.SingleDefer programsSingle = (io.reactivex.rxjava3.internal.operators.single.SingleDefer) epgRepository.loadPrograms(
                TimeUtils.epgTime(),
                this.program.channelId,
                false);
        // The query is built now but runs only when programCache gets its first subscriber. Errors
        // pass through the c0_2 handler before they reach subscribers.
        SingleFlatMap flatMap = new SingleFlatMap<>(programsSingle, new MappingFunction(6));
        SingleObserveOn programSingle = (SingleObserveOn) new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(flatMap,
                new androidx.media3.exoplayer.c0_2(3))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
        programCache = new SingleCache<>(programSingle);
        playbackSession = mediaSession2;
        // Registered here and removed in stopAsync.
        mediaSession2.addListener(playerListener);
    }

    public static void endPlaybackWithoutProgram(LivePlayer livePlayer) {
        livePlayer.logProgramEnded(null);
        livePlayer.superLogPlaybackEnded();
    }

    /**
     * Logs the program end only while awaitingResume is set, that is, after a play. It then clears
     * the flag, so a repeated call logs only the base playback end.
     */
    public static void endPlaybackForProgram(LivePlayer livePlayer, ProgramKey programKey) {
        if (livePlayer.awaitingResume) {
            livePlayer.logProgramEnded(programKey.program);
            livePlayer.awaitingResume = false;
        }
        livePlayer.superLogPlaybackEnded();
    }

    @Override
    public final void resumePlayback() {
        // Variant 0 starts program tracking from the program found by the lookup. If the lookup
        // fails, ErrorConsumer logs the starts with no program.
        ProgramConsumer programConsumer = new ProgramConsumer(this, 0);
        programCache.subscribe(new ConsumerSingleObserver<>(programConsumer, new ErrorConsumer(this, 0)));

    }

    @Override
    public final void logPlaybackEnded() {
        // Playback end goes through the program lookup, and a lookup failure is handled by
        // LastChannelConsumer variant 1. The base implementation is not called from here.
        DispatchAdapter dispatchAdapter = new DispatchAdapter(this, 3);
        LastChannelConsumer lastChannelConsumer = new LastChannelConsumer(this, 1);
        programCache.subscribe(new ConsumerSingleObserver<>(dispatchAdapter, lastChannelConsumer));

    }

    @Override
    public final void scheduleEndOfMedia() {
        // The base end-of-media handling runs first. The CallbackDispatcher then runs only if the
        // lookup succeeds, and lookup errors are swallowed by the always-true error completion.
        super.scheduleEndOfMedia();
        app.callback.CallbackDispatcher callbackDispatcher = new app.callback.CallbackDispatcher(this, 3);
        SingleCache singleCache = this.programCache;
        singleCache.getClass();

        io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle completable = (io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle) io.reactivex.rxjava3.core.Completable.fromSingle(
                new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(singleCache, callbackDispatcher));
        new io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(completable, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()).subscribe();
    }

    @Override
    public final long getCurrentPosition() {
        // Returns wall-clock seconds rather than a stream position: 5,250 ms since the epoch gives
        // 5. handleStarted passes this value to stall recovery as the start point.
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public final String getMediaUrl() {
        // Returns the channel id rather than a URL, or null when there is no channel.
        return (this.program != null) ? this.program.channelId : null;
    }

    @Override
    public final void onPlayerError(long code, String message) {
        // These two codes only log a warning and return before pending requests are cancelled or
        // any restart is tried.
        boolean recoverable = code == 2147549186L || code == 2147549185L;
        if (recoverable) {
            EventHub.getInstance().warn("i", "warning: recoverable exception happened: {}, {}", message, Long.toHexString(code));
            return;
        }
        LiveItem liveItem = (LiveItem) this.mediaParams;
        // A restart is considered only when the code is not the one checked first here, the
        // channel has DAI media, the device supports DAI, start-over is off, and the media class
        // is non-empty.
        boolean restartConsidered = (code != 2147614727L) && liveItem.channel.daiMedia != null && com.symerex.client.connect.core.media.MediaAlertHelper.isDaiSupported() && !liveItem.startOver
        && StringUtils.isNotEmpty(liveItem.mediaClass);
        boolean restartPlayback = restartConsidered;
        if (restartPlayback) {
            restartPlayback = false;
            boolean daiEnabled = FeatureOverrides.DaiAds.isDaiEnabled();
            if (daiEnabled) {
                FeatureOverrides.checkKey(com.fortcollins.tv.platform.R.string.pref_enable_dai_fallback);
                if (Boolean.TRUE == null) {
                    restartPlayback = true;
                }
            } else {
                // With DAI switched off in the feature overrides, a considered restart goes ahead.
                restartPlayback = true;
            }
        }
        // Pending requests are cancelled on both paths, before any reset or deferred handling.
        cancelPendingRequests();
        if (restartPlayback) {
            StreamSessionManager streamSessionManager1 = this.streamSessionManager;
            io.reactivex.rxjava3.core.Completable resetComp;
            // With a stream session manager, the session is first reset through DispatchTask.
            // Without one, an empty Completable completes at once, so the restart runs straight
            // away on the main thread. A reset failure goes to RetryConsumer.
            if (streamSessionManager1 != null) {
                resetComp = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(
                        new DispatchTask(streamSessionManager1, 1));
            } else {
                resetComp = io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
            }
            resetComp.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RestartPlaybackAction(this, message, code), new RetryConsumer(this, message, code));
        } else {
            // Without a restart, the error is handed to DeferredAction through the handler.
            this.handler.post(new DeferredAction(this, message, code, 0));
        }
    }

    @Override
    public final void handlePaused() {
        // Pauses are timed only in the foreground, so time spent paused in the background is not
        // subtracted from the consumed duration.
        if (AppManager.lifecycle.getState() == AppLifecycle.State.FOREGROUND) {
            this.pauseStartMillis = TimeUtils.nowMillis();
        }
        super.handlePaused();
    }

    @Override
    public final void handlePlaying() {
        if (this.pauseStartMillis > 0) {
            // Adds the finished pause. Paused at 10,000 and resumed at 14,000, with 1,000 already
            // stored, gives 5,000.
            this.pausedDurationMillis = (TimeUtils.nowMillis() - this.pauseStartMillis) + this.pausedDurationMillis;
            this.pauseStartMillis = -1;
        }
        super.handlePlaying();
        this.awaitingResume = true;

        // Only the main session stores a last channel, and only when this channel differs from the
        // one last stored.
        if (this.sessionType == MediaSessionType.MAIN && this.program != null && !this.program.equals(this.lastStoredChannel)) {
            // Disposing the earlier timer means that, while zapping, only a channel that keeps
            // playing for three seconds gets stored.
            if (this.timeoutObserver != null) {
                DisposableHelper.dispose(this.timeoutObserver);
            }

            this.timeoutObserver = (LambdaObserver) io.reactivex.rxjava3.core.Observable.timer(3, TimeUnit.SECONDS).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(new LastChannelConsumer(this, 0),
                    new ErrorLogger(1), Functions.EMPTY_ACTION);
        }
    }

    @Override
    public final void handleStarted() {
        super.handleStarted();
        // Starts the window that isLiveRecentsDue measures.
        this.liveRecentsStartMillis = System.currentTimeMillis();
        if (!this.released) {
            this.stallRecovery.start(MediaConstants.MEDIA_TYPE.LIVE, getCurrentPosition(), -1L);
        }
    }

    @Override
    public final void logMediaStart() {
        super.logMediaStart();
        if (!this.released) {

            // Variant 1 only updates the current and last content from the program found by the
            // lookup.
            ProgramConsumer programConsumer = new ProgramConsumer(this, 1);
            programCache.subscribe(new ConsumerSingleObserver<>(programConsumer, new ErrorConsumer(this, 1)));

        }
    }

    @Override
    public final void stopPlayback2() {
        // Stopping within three seconds of playing cancels the pending last-channel store.
        if (timeoutObserver != null) {
            DisposableHelper.dispose(timeoutObserver);
        }
        // Only a logged-in player with a live player instance runs the m0_2 handler on the program
        // from the lookup; lookup errors are swallowed.
        if (player != null && loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            androidx.media3.exoplayer.m0_2 programHandler = new androidx.media3.exoplayer.m0_2(this, 4);
            programCache.getClass();

            io.reactivex.rxjava3.core.Completable completable = io.reactivex.rxjava3.core.Completable.fromSingle(
                    new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(programCache, programHandler));
            new io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(completable, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()).subscribe();
        }
        super.stopPlayback2();
    }

    public final boolean isLiveRecentsDue() {
        if (this.initialized && this.liveRecentsStartMillis != 0) {
            // The configured minimum is in seconds, so 30 gives 30,000 ms. Starting at 100,000 and
            // checking at 125,000 (25,000 elapsed) returns false.
            long millis = ServiceAccessor.getClientConfig().getInt("min_live_recents_duration_secs") * 1000L;
            long timeMillis = System.currentTimeMillis();

            long deltaMillis = timeMillis - this.liveRecentsStartMillis;
            if (deltaMillis >= millis) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void stopAsync() {
        super.stopAsync();
        // After this, onRetry no longer reaches this player.
        this.playbackSession.removeListener(this.playerListener);
    }

    public final void logProgramEnded(ProgramData programData) {
        if (this.playStartedMillis > 0) {
            // Elapsed time minus buffering and foreground pauses. Started at 0 and ended at
            // 60,000, with 5,000 of buffering and 10,000 paused, gives 45,000. Without a tracked
            // start, the previous value (0 after a reset) is used.
            this.consumedDurationMillis = (TimeUtils.nowMillis() - this.playStartedMillis)
                    - (this.mediaStats.getBufferingDurationMillis() + this.pausedDurationMillis);
        }
        if (this.consumedDurationMillis < 0) {
            // A negative result is stored as -1, and that is the value the debug line then logs.
            this.consumedDurationMillis = -1;
            EventHub.getInstance().debug("i", "Program duration is negative {}", this.consumedDurationMillis);
        }
        EventHub.getInstance().mediaStats.update(this.mediaStats);
        EventHub.getInstance().mediaStats.updatePlayEndedTimestamp();
        EventHub.getInstance().mediaStats.updateMediaLastTimestamp();
        EventHub.getInstance().mediaStats.setFormatedMediaConsumedDurationFromMilli(this.consumedDurationMillis);

        EventHub.getInstance().lastContent.update(this.program, programData);
        EventHub.getInstance().lastBufferingInfo.update(this.mediaStats.getBufferingDurationMillis(),
                this.mediaStats.bufferingEvents.size());

        LogEvent programEndedEvent = new ProgramEndedEvent();

        EventHub.getInstance().post(programEndedEvent);
        EventHub.getInstance().debug("i", "log program ended {}", programEndedEvent.getPayload().toString());

        // Buffering events and all timers are reset so the next program's figures start from zero.
        this.mediaStats.bufferingEvents.clear();

        this.playStartedMillis = -1;
        this.pauseStartMillis = -1;
        this.consumedDurationMillis = 0;
        this.pausedDurationMillis = 0;
    }

    public final void logProgramStarted(ProgramData programData) {
        this.playStartedMillis = TimeUtils.nowMillis();

        EventHub.getInstance().mediaStats.updatePlayStartedTimestamp();
        EventHub.getInstance().lastContent.update(this.program, programData);
        EventHub.getInstance().mediaStats.updatePlaybackSessionID(BasePlayer.sessionCounter);
        // With a blackout id, starting a program clears the static blackout flag and posts a
        // BlackoutShownEvent with false.
        if (StringUtils.isNotEmpty(this.blackoutId)) {
            EventHub.getInstance().blackOutInfo.setStaticBlackOut(false);
            EventHub.getInstance().post(new BlackoutShownEvent(false));
        }
    }

    public final void logVideoStart(ProgramKey programKey) {
        EventHub.getInstance().info("i", "log video start with program {}", programKey);

        // A null key updates the content with no program.
        EventHub.getInstance().lastContent.update(this.program, programKey != null ? programKey.program : null);
        EventHub.getInstance().mediaStats.update(this.mediaStats);

        EventHub.getInstance().post(new PlaybackStartedEvent());

    }

    // Lets the static helpers above reach the base implementation of logPlaybackEnded.
    private void superLogPlaybackEnded() {
        super.logPlaybackEnded();
    }
}
