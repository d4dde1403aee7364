/*
 * Keeps a playback session with a remote stream-manager service by sending "play" on acquire,
 * "heartbeat" on a timer and "stop" on release. Each call builds a StreamCounterRequest from
 * device, network and media details plus the current playback state, then blocks the calling
 * thread until the RxJava request finishes. Responses are mapped to StreamSessionStatus values,
 * and errors are turned into statuses as well. currentMedia records the media after a successful
 * acquire and is cleared after release.
 */
package stream.session;

import rx.internal.util.BlockingUtils;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat;

import com.fortcollins.tv.platform.R;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.lifecycle.SessionManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.streammanager.StreamSession;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.util.DeviceUtils;
import com.symerex.client.util.NetworkUtil;
import com.symerex.platform.core.dto.StreamCounterRequest;
import com.symerex.platform.core.dto.StreamCounterResponse;
import com.symerex.platform.core.rest.StreamManagerServiceApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.connect.component.ConnectComponentImpl;
import app.flags.FeatureOverrides;
import capture.ErrorCapture;
import rx.exceptions.Exceptions;
import eas.alerts.AlertMapper;
import epg.EpgRowAdapter;
import media.MediaParams;
import media.RecordingMedia;
import results.ResultCapture;
import rx.Observable;
import rx.Single;

public final class VendorStreamSession implements StreamSession {
    public String streamId;
    /**
     * Created by the first instance that finds it null, then shared by every later instance.
     */
    public static StreamManagerServiceApi streamService;
    public final String clientId;
    public final AuthController authController;
    public final Context context;
    public MediaParams currentMedia;
    public final MediaControllerCompat mediaController;
    public final ProfileManager profileManager;
    public final String playerName;
    /**
     * Returned unchanged by heartbeatInterval.
     */
    public long timeout = 180000;

    public VendorStreamSession(Context context, AuthController authController, PlayerType playerType, String clientId, MediaControllerCompat mediaController) {
        this.context = context;
        this.authController = authController;
        this.profileManager = ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager();
        this.mediaController = mediaController;
        // Only DASH and HLS players are accepted, so playerName is always "dash" or "hls" and is
        // sent as the request's transport.
        if (playerType == PlayerType.DASH_EXO) {
            this.playerName = "dash";
        } else if (playerType == PlayerType.HLS_EXO) {
            this.playerName = "hls";
        } else {
            throw new IllegalArgumentException("Unexpected player type " + playerType);
        }
        this.clientId = clientId;
        if (streamService == null) {
            streamService = AppManager.mainController.getStreamingRestConnector().getNewService(StreamManagerServiceApi.class);
        }
    }

    @Override
    public final StreamSession.StreamSessionStatus acquire(MediaParams params) {
        // The first request carries the media's resume position. currentMedia changes only on
        // SuccessStatus, so a failed acquire keeps the previous value.
        StreamSession.StreamSessionStatus result = awaitResponse(buildStreamRequest("play", params, params.getResumePosition()));
        if (result instanceof StreamSession.StreamSessionStatus.SuccessStatus) {
            this.currentMedia = params;
        }
        return result;
    }

    @Override
    public final long heartbeatInterval() {
        return this.timeout;
    }

    @Override
    public final void release(MediaParams params, long position) {
        // onErrorComplete turns a failed stop request into normal completion, so release does not
        // fail because the server rejected it.
        rx.Completable completable = buildStreamRequest("stop", params, position).toCompletable().onErrorComplete();
        Observable source = completable.toObservable();
        CountDownLatch latch = new CountDownLatch(1);
        Throwable[] errors = {null};
        BlockingUtils.awaitForComplete(latch, source.subscribe(new ErrorCapture(errors, latch)));
        Throwable error = errors[0];
        if (error != null) {
            // rethrow(...) does not return normally
            Exceptions.propagate(error);
            throw null;
        }
        // Cleared only after the stop request finishes, whether or not it succeeded.
        this.currentMedia = null;
    }

    @Override
    public final StreamSession.StreamSessionStatus heartbeat(MediaParams media, long position) {
        boolean idle = false;
        int state = this.mediaController.getPlaybackState().getState();
        // These are PlaybackStateCompat NONE, STOPPED and ERROR. In those states no request is
        // sent, and a SuccessStatus with null is returned straight away.
        if (state == 0 || state == 1 || state == 7) {
            idle = true;
        }
        return !idle ? awaitResponse(Single.fromCallable(new HeartbeatCall(this, media, position))) : new StreamSession.StreamSessionStatus.SuccessStatus(null);
    }

    /**
     * Blocks on a latch until the Single finishes. Success responses pass through the flatMap to
     * become a status. onErrorReturn turns an error from the request or the mapping into a status,
     * so the captured failure is normally empty.
     */
    public final StreamSession.StreamSessionStatus awaitResponse(Single<StreamCounterResponse> request) {
        Single mapped = request.flatMap(new EpgRowAdapter(this, 2)).onErrorReturn(new AlertMapper(this, 3));
        AtomicReference result = new AtomicReference<>();
        AtomicReference failure = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        BlockingUtils.awaitForComplete(latch, mapped.subscribe(new ResultCapture(result, latch, failure)));
        Throwable error = (Throwable) failure.get();
        if (error != null) {
            // rethrow(...) does not return normally
            Exceptions.propagate(error);
            throw null;
        }
        return (StreamSession.StreamSessionStatus) result.get();
    }

    public final Single<StreamCounterResponse> buildStreamRequest(final String action, final MediaParams media, long position) {
        String accessToken = this.authController.getAccessToken();
        String mediaType = "unknown";
        // The mapping depends on the enum's declaration order: ordinal 0 maps to "channel", 1 to
        // "vod", and 2 to "channel" or "recording" depending on isChannel. Any other ordinal keeps
        // "unknown".
        int ordinal = media.getMediaType().ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                mediaType = "vod";
            } else if (ordinal == 2) {
                mediaType = ((RecordingMedia) media).isChannel() ? "channel" : "recording";
            }
        } else {
            mediaType = "channel";
        }
        String hintGuid = SessionManager.getInstance().getSessionId();
        String actionStr = null;
        int state = this.mediaController.getPlaybackState().getState();
        // The action comes from the controller state, not from the action argument. PAUSED (2)
        // sends "pause"; NONE, STOPPED and ERROR send null; any other state, such as PLAYING,
        // sends "play".
        if (state == 2) {
            actionStr = "pause";
        } else if (state != 0 && state != 1 && state != 7) {
            actionStr = "play";
        }
        // Live media always reports a duration of 0. Other media reports its own duration.
        long duration = media.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE ? 0L : media.getDuration();
        if (FeatureOverrides.Overrides2.isStreamIpCheckOverride()) {
            FeatureOverrides.checkKey(R.string.pref_enable_stream_ip_check);
        }
        String deviceTypeParam = "";
        // The device type is sent only when the client config enables the stream IP check.
        // Otherwise it is an empty string.
        if (ServiceAccessor.getClientConfig().getBoolean("enable_stream_ip_check")) {
            deviceTypeParam = AppManager.getDeviceTypeName();
        }
        StreamCounterRequest streamRequest = new StreamCounterRequest();
        streamRequest.setNativeDeviceId(DeviceUtils.getDeviceId(this.context));
        streamRequest.setDeviceName(Build.MODEL);
        streamRequest.setFirmware(Build.FINGERPRINT);
        streamRequest.setNetworkType(NetworkUtil.getConnection(this.context).type.toString());
        streamRequest.setRefId(media.getContentId());
        streamRequest.setSkuId(media.getSkuId());
        streamRequest.setCurrentStreamPosition(position);
        streamRequest.setDuration(duration);
        // The clientId from the constructor is sent in the stream URL field.
        streamRequest.setStreamUrl(this.clientId);
        streamRequest.setTransport(this.playerName);
        streamRequest.setDeviceType(deviceTypeParam);
        // The session id, both echo IPs and the hint GUID are cleared in the body. The hint GUID
        // still goes as a separate argument.
        streamRequest.clearStreamSessionId();
        streamRequest.clearEchoIpV4();
        streamRequest.clearEchoIpV6();
        streamRequest.clearHintGuid();
        EventHub.getInstance().debug("VendorStreamSession", "posting action {} to vendor stream manager for media type {} and id {} ", action, media.getMediaType(), media.getContentId());
        String profileId = this.profileManager.getActiveProfileId();
        // The access token is read again on every request. doOnError only runs DispatchAdapter for
        // the action, and the error still reaches the caller.
        return streamService.streamAction(profileId, accessToken, hintGuid, mediaType, action, actionStr, streamRequest, null).doOnError(new DispatchAdapter(action, 1)).toSingle();
    }

}
