package app.player2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TimingLogger;
import android.view.View;

import app.binders.RecordOptionsBinder;
import app.captions.CaptionState;
import app.captions.PlaybackListener;
import app.connect.component.ConnectComponentImpl;
import app.playback.tracking.PlaybackStats;
import app.session.MediaSession;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.lifecycle.LifecycleListener;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.playback.PlaybackHDMIListener;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlaybackInstance;
import com.symerex.client.mediaengine.PlayerBufferingCause;
import com.symerex.client.mediaengine.PlayerState;
import engine.EnginePlayer;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import media.MediaParams;

/**
 * Base of the live, catch-up, recording and on-demand players. It drives one EnginePlayer for one
 * media session, keeps the playback flags and statistics, and relays engine events to listeners.
 */
public abstract class BasePlayer {
    /** Incremented on each play; the value is published as the playback session ID. */
    public static int sessionCounter;
    /** Pending delayed action after an external display went away. */
    public static Disposable externalDisplayTimer;

    public final MediaSession mediaSession;
    public final Context context;
    public final Activity activity;
    public final MediaParams mediaParams;
    public final StreamSessionManager streamSessionManager;
    public final String playerName;
    public final MediaSessionType sessionType;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CopyOnWriteArraySet<PlaybackListener> listeners = new CopyOnWriteArraySet<>();
    /** The stream's audio tracks and the one playing; empty and null until the stream reports them. */
    public List<tracks.AudioTrack> audioTracks = new ArrayList<>();
    public tracks.AudioTrack selectedAudioTrack;
    public final List<PlayerReleaseListener> playerListeners = new ArrayList<>();
    public final StallRecovery stallRecovery = new StallRecovery();
    public final LoginController loginController;
    public final AuthController authController;

    public EnginePlayer player;
    public Object surface;
    public RecordOptionsBinder videoHolder;
    public View blackoutView;
    public AudioFocusListener audioFocusListener;
    public PlaybackHDMIListener hdmiListener;
    public TimingLogger timingLogger;
    /** Registered on each play: a sign-out (tokens cleared) stops the playing engine. */
    public Object tokenListener = new auth.expiry.TokenListener() {
        @Override public void onTokenRefreshed(com.symerex.client.auth.RefreshResult refreshResult) { }
        @Override public void onTokenRefreshFailed(com.symerex.client.auth.RefreshResult refreshResult) { }
        @Override public void onTokenCleared() { if (player != null) stopPlayback(); }
    };
    public AppLifecycle appLifecycle;
    /** The engine's events: buffering start (EndOfMediaTask kind 1 tells the listeners), playing, paused and the stream's end. */
    public final PlaybackInstance.Events engineEvents = new PlaybackInstance.Events() {
        @Override public void onBuffering() { new EndOfMediaTask(BasePlayer.this, 1).run(); }
        @Override public void onPlaying() { handlePlaying(); }
        @Override public void onPaused() { handlePaused(); }
        @Override public void onEnded() { scheduleEndOfMedia(); }
        @Override public void onTracks(List<tracks.AudioTrack> audio, tracks.AudioTrack selected, boolean captions) { handleTracks(audio, selected, captions); }
    };
    /** Registered on each play: the app going to the background stops the playing engine. */
    public LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override public void onForeground(boolean fromLaunch, boolean isWarmStart) { }
        @Override public void onBackground(boolean appIsClosing) { if (player != null) stopPlayback(); }
    };
    /** While the engine plays, reports its position (onBuffering) to the listeners each second; stopUpdates ends that. */
    public final Runnable positionUpdates = new Runnable() {
        @Override public void run() {
            if (player == null || player.getPlayerState() != PlayerState.PLAY) return;
            for (PlaybackListener listener : listeners) {
                listener.onBuffering(getMediaTime());
            }
            handler.postDelayed(this, 1000L);
        }
    };
    public PlaybackStats mediaStats = new PlaybackStats();
    public PlayerBufferingCause bufferingCause;

    public boolean initialized;
    public boolean released;
    public boolean errorOccurred;
    public boolean playbackStarted;
    public boolean endOfMediaReached;
    public boolean statsDisabled;
    public boolean terminated;
    public boolean isActive;
    public boolean startReported;
    public long startPosition;
    public long playbackPositionSeconds;
    public long accumulatedPlayTime;
    public long playingStartTime;

    public BasePlayer(MediaSession mediaSession, Context context, Activity activity, MediaParams mediaParams,
                      StreamSessionManager streamSessionManager, String playerName) {
        this.mediaSession = mediaSession;
        this.context = context;
        this.activity = activity;
        this.mediaParams = mediaParams;
        this.streamSessionManager = streamSessionManager;
        this.playerName = playerName;
        this.sessionType = mediaSession.sessionType;
        this.videoHolder = mediaSession.getBlackoutSource();
        ConnectComponentImpl component = (ConnectComponentImpl) AppManager.appDependencies;
        this.loginController = component.getLoginController();
        this.authController = component.getAuthController();
    }

    /** Called when playback has started, to log the start of the item. */
    public abstract void resumePlayback();

    public abstract String getMediaUrl();

    public abstract long getCurrentPosition();

    public interface PlayerReleaseListener {
        void onPlayerReleased();
    }

    /** Remembers where the stall watchdog of the current play started. */
    public static final class StallRecovery {
        public MediaConstants.MEDIA_TYPE mediaType;
        public long position;
        public long duration;

        public void start(MediaConstants.MEDIA_TYPE mediaType, long position, long duration) {
            this.mediaType = mediaType;
            this.position = position;
            this.duration = duration;
        }
    }

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /** Starts the item's playback URL at the given position (seconds) and rate. */
    public void startPlayback(long position, float rate) {
        released = false;
        endOfMediaReached = false;
        isActive = true;
        startPosition = position;
        // The engine lives for one play: PlayerTask sets it to null once playback has stopped.
        if (player == null) {
            player = new PlaybackInstance(engineEvents);
        }
        new app.recording.placeholder.DefaultPlaybackHandler().play(sessionType, mediaParams.getPlayerType(),
                mediaParams, mediaParams.getPlaybackUrl(), context, new PlaybackParams(this, mediaParams, rate));
    }

    public long getMediaTime() {
        return player != null ? player.getMediaTime() : 0L;
    }

    public boolean isPaused() {
        return player != null && player.getPlayerState() == PlayerState.PAUSED;
    }

    public Object buildPlaybackState() {
        return player != null ? player.getPlayerState() : PlayerState.CLOSED;
    }

    public boolean canResume() {
        return blackoutView == null && !released;
    }

    public void pause() {
        handler.post(new PlaybackToggleTask(this, 0));
    }

    public void resume() {
        handler.post(new PlaybackToggleTask(this, 1));
    }

    public void seek2(long position) {
        if (player != null) {
            try {
                player.seek(position);
            } catch (MediaException e) {
                onPlayerError(e.getErrno(), e.getMessage());
            }
        }
    }

    /** Tells listeners playback runs again (their onComplete is the playing event). */
    public void notifyResumed() {
        for (PlaybackListener listener : listeners) {
            listener.onComplete();
        }
    }

    public void updateCaptionSettings() {
        EventHub.getInstance().debug("j", "captions enabled: {}", CaptionState.INSTANCE.getEnabled());
    }

    public void stopUpdates() {
        handler.removeCallbacks(positionUpdates);
    }

    public void handleStarted() {
        initialized = true;
        playingStartTime = System.currentTimeMillis();
    }

    /** The first playing state of a play logs the start of the item (resumePlayback). */
    public void handlePlaying() {
        if (!startReported) {
            startReported = true;
            resumePlayback();
        }
        playingStartTime = System.currentTimeMillis();
        for (PlaybackListener listener : listeners) {
            listener.onComplete();
        }
        stopUpdates();
        handler.post(positionUpdates);
    }

    /** Keeps the stream's audio tracks for the track pickers and tells the listeners; captions offer their "on" option. */
    public void handleTracks(List<tracks.AudioTrack> audio, tracks.AudioTrack selected, boolean captions) {
        audioTracks = audio;
        selectedAudioTrack = selected;
        CaptionState.INSTANCE.setShowOnOption(captions);
        if (selected != null) {
            for (PlaybackListener listener : listeners) {
                listener.onTracksChanged(audio, selected);
            }
        }
    }

    public void handlePaused() {
        accumulatedPlayTime += System.currentTimeMillis() - playingStartTime;
        // Listeners hear a pause as onPrepared; their onPause is the end of media.
        for (PlaybackListener listener : listeners) {
            listener.onPrepared();
        }
    }

    public void logMediaStart() {
        EventHub.getInstance().info("j", "media start for {}", playerName);
    }

    public void logPlaybackEnded() {
        EventHub.getInstance().info("j", "playback ended for {}", playerName);
    }

    public void scheduleEndOfMedia() {
        handler.post(new EndOfMediaTask(this, 0));
    }

    public void stopPlayback() {
        if (!released) {
            stopPlayback2();
        }
    }

    /** Stops the engine; subclasses read the media time before calling this. */
    public void stopPlayback2() {
        if (player != null) {
            player.stop();
        }
        logPlaybackEnded();
        onStopped();
    }

    /** Tells listeners the player stopped (their onResume), then releases what it holds. */
    public void onStopped() {
        for (PlaybackListener listener : listeners) {
            listener.onResume();
        }
        handler.post(new PlayerTask(this, 0)::run);
    }

    public void stopAsync() {
        handler.post(new EndOfMediaTask(this, 1));
        stopPlayback();
    }

    public void cancelPendingRequests() {
        handler.removeCallbacksAndMessages(null);
    }

    public void resetPlaybackState() {
        startReported = false;
        initialized = false;
        playbackStarted = false;
        errorOccurred = false;
        accumulatedPlayTime = 0L;
    }

    public void onPlayerError(long code, String message) {
        onError(code, message);
    }

    public void onInternalError(long code, String message) {
        errorOccurred = true;
        EventHub.getInstance().warn("j", "internal error {}: {}", Long.toHexString(code), message);
    }

    public void onError(long code, String message) {
        onInternalError(code, message);
        dispatchMediaEvent(message, null, code);
    }

    public void dispatchMediaEvent(String message, String cause, long code) {
        for (PlaybackListener listener : listeners) {
            listener.onSourceChanged(message, cause, code);
        }
    }

    /** Reports the error of the given URL to the listeners. */
    public void sendMediaError(long code, String url) {
        dispatchMediaEvent(url, null, code);
    }

    public void logPlaybackError(String url, Object data, long code) {
        EventHub.getInstance().warn("j", "playback error {} for {}", Long.toHexString(code), url);
    }
}
