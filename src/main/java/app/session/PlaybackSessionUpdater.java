/*
 * Handles a fetched result made of a session model and an artwork bitmap. If the owner still
 * accepts the captured model and request, it stores the new model. Then, while an activity context
 * exists, it builds a visual-seek model for the media session token unless the state is stopped,
 * republishes the position when playing, and publishes metadata when configured. Seek models and
 * their callbacks are shared through the provider's maps, keyed by session token. The follow-up
 * action runs only for an accepted result.
 */
package app.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.collection.ArrayMap;

import rx.functions.Action0;
import rx.functions.Action1;

import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.StringUtils;
import com.symerex.talsara.MobiTalsaRa;
import com.symerex.talsara.MobiTalsaRaProvider;
import com.symerex.talsara.TimelineSeek;
import com.symerex.talsara.CatchupSeek;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

import playback3.PlaybackSessionModel;
import playback3.TalsaRaUrls;
import seekcore.SeekSource;

public final class PlaybackSessionUpdater implements Action1 {
    public final MediaSession owner;
    public final PlaybackSessionModel model;
    public final MediaSession.MediaRequest listener;

    public final Action0 nextAction;

    public PlaybackSessionUpdater(
            MediaSession owner,
            PlaybackSessionModel model,
            MediaSession.MediaRequest listener,
            Action0 nextAction){

        this.owner = owner;
        this.model = model;
        this.listener = listener;
        this.nextAction = nextAction;
    }

    @Override
    public final void call(Object object) {
        
        // The pair's first element is the fetched model and the second an optional artwork bitmap.
        Pair playbackSessionModel =(Pair)object;
        MediaSession owner = this.owner;
        PlaybackSessionModel sessionModel = (PlaybackSessionModel) playbackSessionModel.getFirst();
        // The check uses the model and request captured at construction, not the fetched one. A
        // rejected result skips everything below, nextAction included.
        if (owner.shouldStoreSession(this.model, this.listener)) {
            Bitmap bitmap = (Bitmap) playbackSessionModel.getSecond();
            // Stored before the context check, so the session is updated even when no activity is
            // available.
            owner.session = sessionModel;
            MediaConstants.MEDIA_TYPE liveType = MediaConstants.MEDIA_TYPE.LIVE;
            if (sessionModel != null && sessionModel.mediaType == liveType) {
                EpgChannel channel = sessionModel.primaryContent.channelData;
                EventHub.getInstance().info("MediaSession",
                        "Stored playback session model for ref id {} media id {} (Channel {} - {})",
                        channel.channelId, channel.mediaId, channel.channelNumber, channel.name);
            }
            // With no context, all seek, state and metadata publishing is skipped, but nextAction
            // still runs.
            Context context = owner.getActivityRef().get();
            if (context != null) {
                SessionStateManager stateManager = owner.stateMachine;
                // Every state other than STOPPED counts as active for building a seek model.
                boolean active = stateManager.state != State.STOPPED;
                MediaConstants.MEDIA_TYPE recordingType = MediaConstants.MEDIA_TYPE.RECORDING;
                // Stays 0 unless the metadata branch below computes a duration.
                long durationMs = 0L;
                MediaSessionCompat mediaSession = owner.mediaSession;
                if (active) {
                    MediaSessionCompat.Token token = mediaSession.getSessionToken();
                    // Defaults to a pair of nulls. A branch that finds no usable source leaves the
                    // url empty, so no seek model is built.
                    Pair seekUrls = new Pair<>(null, null);
                    SeekSource thumbnailLoader = new SeekSource();
                    // Ordinal 1 takes VOD urls, ordinal 2 takes recording urls, and ordinal 0
                    // takes the channel-based branch below. Any other ordinal gets zero start and
                    // zero duration.
                    int ordinal = sessionModel.mediaType.ordinal();
                    int seekDuration;
                    int seekStart;
                    int timeshiftDuration;
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            seekUrls = TalsaRaUrls.getUrls(MediaConstants.MEDIA_TYPE.VOD,
                                    sessionModel.primaryContent, null);
                            // A VOD seek spans the whole content from 0 using its stated duration.
                            seekDuration = (int) sessionModel.primaryContent.duration;
                            seekStart = 0;
                        } else if (ordinal == 2) {
                            Recording recording = sessionModel.primaryContent.recording;
                            if (RecordingUtils.isRecordingAvailable(recording)) {
                                seekUrls = TalsaRaUrls.getUrls(recordingType, null, sessionModel.primaryContent);
                                // An ongoing recording spans from its scheduled start to the later
                                // of the recording end and the scheduled end. For example, start
                                // 1000, recording end 4000 and end 4600 give duration 3600.
                                if (RecordingUtils.isOngoing(recording)) {
                                    seekStart = (int) recording.start_time;
                                    seekDuration = (int) (Math.max(recording.recording_end_time, recording.end_time)
                                            - recording.start_time);
                                } else {
                                    // A finished recording spans its actual recorded window.
                                    long recordingStartTime = recording.recording_start_time;
                                    seekDuration = (int) (recording.recording_end_time - recordingStartTime);
                                    seekStart = (int) recordingStartTime;
                                }
                            } else {
                                seekDuration = 0;
                                seekStart = 0;
                            }
                        } else {
                            seekDuration = 0;
                            seekStart = 0;
                        }
                        // Every non-channel path uses -1 for the timeshift duration.
                        timeshiftDuration = -1;
                    } else {
                        EpgChannel channel = sessionModel.primaryContent.channelData;
                        Recording recording = sessionModel.getRecording();
                        // Needs both a channel and current program data; otherwise no urls are set
                        // and the timeshift duration is -1.
                        if (channel != null && sessionModel.getProgramData() != null) {
                            boolean timeshiftEnabled = channel.timeshiftEnabled;
                            // Either channel timeshift or catch-up on the current program allows
                            // seeking. The channel's timeshift duration is passed on as it is,
                            // even when it is zero.
                            if (timeshiftEnabled || sessionModel.getProgramData().is_catchup_enabled) {
                                long timeshift = channel.timeshiftDuration;
                                timeshiftDuration = (int) timeshift;
                                // An available recording takes priority over timeshift and spans
                                // the recorded window.
                                if (recording != null && RecordingUtils.isRecordingAvailable(recording)) {
                                    EventHub.getInstance().debug("b", "Start Recording-based Visual Seek");
                                    seekUrls = TalsaRaUrls.getUrls(recordingType, sessionModel.primaryContent,
                                            sessionModel.recordingContent);
                                    long recordingStartTime = recording.recording_start_time;
                                    seekStart = (int) recordingStartTime;
                                    seekDuration = (int) (recording.recording_end_time - recordingStartTime);
                                } else if (timeshiftEnabled && timeshift > 0L) {
                                    EventHub.getInstance().debug("b", "Start Live-based Visual Seek");
                                    seekUrls = TalsaRaUrls.getUrls(liveType, sessionModel.primaryContent, null);
                                    ProgramData program = sessionModel.liveContent.programData;
                                    seekStart = (int) program.start_time;
                                    seekDuration = (int) program.duration;
                                } else {
                                    seekStart = 0;
                                    seekDuration = 0;
                                }
                            } else {
                                seekDuration = 0;
                                seekStart = 0;
                                timeshiftDuration = -1;
                            }
                        } else {
                            seekDuration = 0;
                            seekStart = 0;
                            timeshiftDuration = -1;
                        }
                    }
                    // The media type and thumbnail template come from static TalsaRaUrls fields
                    // rather than from seekUrls, so they reflect the latest getUrls call.
                    EventHub.getInstance().debug("b",
                            "Attempting to build VS model with url: " + (String) seekUrls.getFirst() + ", Type:"
                            + TalsaRaUrls.currentMediaType + ", TSDuration:" + timeshiftDuration
                            + ", thumbnailFileTemplate:" + TalsaRaUrls.currentUrl);
                    MobiTalsaRaProvider provider = MobiTalsaRaProvider.getInstance();
                    String thumbnailFileTemplate = TalsaRaUrls.currentUrl;
                    // One client config flag picks a CatchupSeek or a TimelineSeek. The same flag
                    // is stored as the provider's initialized flag, which ActionDispatcher passes
                    // to onReady.
                    boolean useThumbnailList = ServiceAccessor.getClientConfig().getBoolean("use_thumbnail_list");
                    MobiTalsaRaProvider.VS_MEDIA_TYPE vsMediaType = TalsaRaUrls.currentMediaType;
                    // The labeled block lets the reuse case jump past the rebuild.
                    buildModel: {
                        // An empty or null url leaves any existing model for this token untouched.
                        if (!StringUtils.isEmpty((CharSequence) seekUrls.getFirst())) {
                            HashMap seekModels = provider.seeks;
                            // An existing model with the same url and start time is kept as it is
                            if (StringUtils.isNotEmpty(seekModels) && seekModels.get(token) != null) {
                                // The model's start is divided by 1000 before comparing with
                                // seekStart. For example, a stored 7200000 matches a seekStart of
                                // 7200.
                                long modelStart = ((MobiTalsaRa) seekModels.get(token)).startTime / 1000L;
                                // Reuse needs the same source url, compared case-insensitively,
                                // and the same start. A change in duration or timeshift alone does
                                // not force a rebuild.
                                if (((MobiTalsaRa) seekModels.get(token)).getSourceType()
                                        .equalsIgnoreCase((String) seekUrls.getFirst()) && seekStart == modelStart) {
                                    Log.d("MobiTalsaRaProvider",
                                            "Reusing Visual Seek Model. Should only be done for live-catchup switchovers and vice versa");
                                    break buildModel;
                                }
                            }
                            // The old model for this token is released before a new callback and
                            // model replace it in the maps.
                            provider.releaseSeek(token);
                            // An inner-class callback bound to this provider, registered under the
                            // token before the seek is created.
                            MobiTalsaRaProvider.TokenCallback callback = provider.new TokenCallback(token);
                            provider.seekStates.put(token, callback);
                            provider.initialized = useThumbnailList;
                            MobiTalsaRa seek;
                            if (useThumbnailList) {
                                seek = new CatchupSeek(context, thumbnailLoader, seekUrls,
                                        thumbnailFileTemplate, callback, seekStart, seekDuration, vsMediaType,
                                        timeshiftDuration);
                            } else {
                                seek = new TimelineSeek(context, thumbnailLoader, seekUrls,
                                        thumbnailFileTemplate, callback, seekStart, seekDuration, vsMediaType,
                                        timeshiftDuration);
                            }
                            seekModels.put(token, seek);
                            // The model is put in the map before init, so a lookup by token during
                            // init finds it.
                            seek.init();
                        }
                    }
                }
                // Runs whether or not a seek model was built above.
                if (stateManager.state == State.PLAYING) {
                    // Republish the current playback state with the up-to-date position
                    MediaSession session = stateManager.session;
                    PlaybackStateCompat current = session.mediaController.getPlaybackState();
                    long position = stateManager.getPlaybackPositionMs();
                    ArrayList customActions = new ArrayList<>();
                    long bufferedPosition = current.getBufferedPosition();
                    long actions = current.getActions();
                    int errorCode = current.getErrorCode();
                    CharSequence errorMessage = current.getErrorMessage();
                    List currentCustomActions = current.getCustomActions();
                    if (currentCustomActions != null) {
                        customActions.addAll(currentCustomActions);
                    }
                    long activeItemId = current.getActiveQueueItemId();
                    Bundle extras = current.getExtras();
                    int state = current.getState();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // The builder starts from the current state and keeps its state code, buffered
                    // position, actions, error, queue item and extras. It replaces the position
                    // with the state machine's value at speed 1.0, stamped with the current
                    // elapsed realtime.
                    PlaybackStateCompat updated = new PlaybackStateCompat.Builder(current).setState(state, position, 1.0F, elapsedRealtime)
                            .setBufferedPosition(bufferedPosition).setActions(actions).setErrorMessage(errorCode, errorMessage)
                            .setActiveQueueItemId(activeItemId).setExtras(extras).build();
                    session.mediaSession.setPlaybackState(updated);
                }
                // Metadata publishing is opt-in per playback configuration.
                if (owner.playbackConfiguration.publishMetadata) {
                    ContentData content = sessionModel.primaryContent;
                    String title = content.title;
                    MediaConstants.MEDIA_TYPE mediaType = sessionModel.mediaType;
                    String description;
                    String mediaId;
                    // Live content uses the current program. Without program data, the description
                    // and media id are empty and the duration stays 0.
                    if (mediaType == liveType) {
                        ProgramData program = sessionModel.getProgramData();
                        if (program != null) {
                            description = program.description;
                            // Scaled by 1000 for the DURATION key; for example, 1800 becomes
                            // 1800000.
                            durationMs = program.duration * 1000L;
                            mediaId = content.channelData.mediaId;
                        } else {
                            description = "";
                            mediaId = "";
                        }
                    } else if (mediaType == recordingType) {
                        Recording recording = content.recording;
                        description = recording.description;
                        // Uses the effective time range; for example, start 1000 and end 4600 give
                        // 3600000.
                        RecordingUtils.TimeRange window = RecordingUtils.getEffectiveTimeRange(recording);
                        durationMs = (window.end - window.start) * 1000L;
                        mediaId = recording.media_id;
                    } else {
                        VideoOnDemandData vod = content.vodData;
                        description = vod.description;
                        durationMs = vod.duration * 1000L;
                        mediaId = vod.media_id;
                    }
                    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                    builder.putString("android.media.metadata.TITLE", title);
                    builder.putString("android.media.metadata.DISPLAY_DESCRIPTION", description);
                    builder.putLong("android.media.metadata.DURATION", durationMs);
                    builder.putString("android.media.metadata.MEDIA_ID", mediaId);
                    // A missing or recycled bitmap is left out, but the metadata is still set.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        builder.putBitmap("android.media.metadata.ART", bitmap);
                    }
                    mediaSession.setMetadata(builder.build());
                }
            }
            // Runs only after an accepted result has been stored and published.
            Action0 nextAction = this.nextAction;
            if (nextAction != null) {
                nextAction.call();
            }
        }
    }
}
