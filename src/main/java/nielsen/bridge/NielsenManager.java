/*
 * Connects playback sessions to the Nielsen SDK object held in the static nielsenSdk field, which
 * the constructor builds when getInstance first runs. The constructor registers a
 * MediaSessionCallback with MediaSessionFactory. The first non-linear session that appears becomes
 * the tracked mediaSession: that callback then receives its media events, and PlaybackCallback
 * receives its media controller's state changes. On each move to playing, the content's extended
 * metadata decides nielsenRequired, which gates forwarding of ID3 data, end-of-media, stop and
 * position calls to the SDK. onSessionDestroyed clears the tracked session so the next one can be
 * picked up.
 */
package nielsen.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.Pair;

import app.connect.component.ConnectComponentImpl;
import app.playback.tracking.PlaybackStats;
import app.session.MediaSession;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.session.MediaSessionFactory;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.util.StringUtils;
import com.nielsen.app.sdk.g_2;
import com.nielsen.app.sdk.j_2;
import com.nielsen.app.sdk.k_2;
import com.nielsen.app.sdk.l0_2;
import com.nielsen.app.sdk.q0_2;
import com.nielsen.app.sdk.y_2;

import kotlin.collections.CollectionsKt;

import playback3.PlaybackSessionModel;

import stream.StreamInfo;

import tracks.AudioTrack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NielsenManager {
    /**
     * Static, so every NielsenManager and its inner callbacks share one SDK object; each
     * constructor call replaces it, and getInstance calls the constructor only while instance is
     * null.
     */
    public static g_2 nielsenSdk;
    public static NielsenManager instance;
    public final PlaybackCallback playbackCallback;
    public Context context;
    /**
     * Set only by the playing branch of PlaybackCallback, from the em_nielsen_chk_reqd_bsi
     * metadata; until such a play it stays false, so ID3 data, end-of-media and stop events are
     * not forwarded.
     */
    public boolean nielsenRequired;
    /**
     * The one session being tracked; onSessionAdded sets it only while it is null and
     * onSessionDestroyed clears it, so later sessions are ignored until then.
     */
    public MediaSession mediaSession;

    /**
     * The session callback joins the factory's shared listener list before the SDK object is
     * built, so sessions added from here on reach onSessionAdded; sessions added earlier are not
     * replayed by this constructor.
     */
    public NielsenManager() {
        new Handler(Looper.getMainLooper());
        MediaSessionCallback sessionCallback = new MediaSessionCallback();
        playbackCallback = new PlaybackCallback();
        nielsenRequired = false;

        ArrayList sessionListeners = MediaSessionFactory.sessionListeners;
        sessionListeners.add(sessionCallback);
        CollectionsKt.toList(sessionListeners);
        // The SDK is started with the app's context and tells NielsenEventListener of its events.
        context = AppManager.getAppContext();
        nielsenSdk = new g_2(context, new JSONObject(), new NielsenEventListener());
    }

    /**
     * Lazily creates the manager on first call; later calls return the same object and do not
     * rebuild the SDK.
     */
    public static NielsenManager getInstance() {
        if (instance == null) {
            instance = new NielsenManager();
        }

        return instance;
    }

    /**
     * Returns the opt-out URL reported by the SDK, or the nielsen_optout_url resource from the
     * network config when that answer is rejected; if nielsenSdk is null it returns the empty
     * string without trying the fallback.
     */
    public static String getOptOutUrl() {
        g_2 sdk = nielsenSdk;
        String url = "";
        if (sdk != null) {
            y_2 listener = sdk.o;
            if (listener != null) {
                listener.a("userOptOutURLString", "");
            }
            // An exception inside this block leaves url as the empty string, so the fallback below
            // still runs.
            try {
                k_2 api = sdk.r;
                if (api == null) {
                    if (g_2.a()) {
                        Log.e("NielsenAPPSDK", "userOptOutURLString API - Failed initialization");
                    }
                } else {
                    url = api.r();
                    sdk.r.d('I', "userOptOut %s ", url);
                }
            } catch (Exception e) {
                // sdk.r is read again in catch and finally rather than reused, because the stop
                // path in PlaybackCallback can set it to null; a null value just skips the log
                // line.
                k_2 api = sdk.r;
                if (api != null) {
                    api.d('E', "userOptOutURLString API - EXCEPTION : %s ", e.getMessage());
                }
            } finally {
                k_2 api = sdk.r;
                if (api != null) {
                    api.d('I', "userOptOutURLString API. URL(%s)", url);
                    // With an empty url the line reads "FAILED; ", and with a null url it reads
                    // "FAILED; null".
                    sdk.r.d('D', "userOptOutURLString API - %s ",
                            (url == null || url.isEmpty() ? "FAILED; " : "SUCCESS; ") + url);
                }
            }
            EventHub.getInstance().debug("a", "get opt out URL string");
            // Falls back to the configured resource whenever StringUtils.isNotEmpty rejects the
            // SDK's answer, which includes a missing r or an exception above.
            if (!StringUtils.isNotEmpty(url)) {
                url = ((ConnectComponentImpl) AppManager.component).getNetworkConfig().getResolvedString(R.string.nielsen_optout_url);
            }
            EventHub.getInstance().debug("a", "opt out url: {}", url);
        }

        return url;
    }

    //region listeners
    public final class NielsenEventListener implements j_2 {
        /**
         * Runs for each event the SDK reports. It looks up the value its log messages call the
         * Nielsen ID through the m object of r and logs that value with the event ID, timestamp
         * and value. nielsenId stays empty when r or m is missing or the lookup throws.
         */
        @Override
        public void a(int nEventID, long lTimeStamp, String strValue) {
            g_2 sdk = nielsenSdk;
            String nielsenId = "";
            y_2 listener = sdk.o;
            if (listener != null) {
                listener.a("getNielsenId", "");
            }
            try {
                k_2 api = sdk.r;
                if (api == null) {
                    if (g_2.a()) {
                        Log.e("NielsenAPPSDK", "getNielsenId API - Failed initialization");
                    }
                } else {
                    q0_2 appUtil = api.m;
                    if (appUtil == null) {
                        api.d('W', "AppApi getNielsenId. Missing AppUtil object.");
                    } else {
                        nielsenId = appUtil.D();
                    }
                }
            } catch (Exception e) {
                k_2 api = sdk.r;
                if (api != null) {
                    api.d('E', "getNielsenId API - EXCEPTION : %s ", e.getMessage());
                }
            } finally {
                k_2 api = sdk.r;
                if (api != null) {
                    api.d('I', "getNielsenId API. NUID(%s)", nielsenId);
                    sdk.r.d('D', "getNielsenId API - %s ", nielsenId == null ? "FAILED" : "SUCCESS");
                }
            }
            EventHub.getInstance().debug("a", "NielSen Event: {}, {}, {} sdkID= {}", lTimeStamp, nEventID, strValue, nielsenId);
        }
    }

    /**
     * One object serves as the factory's session listener and as the tracked session's listener.
     * Only onDataReceived, onSessionAdded and onEndOfMedia do any work; the first and last act
     * only while nielsenRequired is true.
     */
    public final class MediaSessionCallback implements MediaSession.MediaSessionListener, MediaSessionFactory.SessionListener {
        @Override
        public void onMetadataChanged(PlaybackStats mediaInfo) {
        }

        public void onPlaybackStopIntent() {

        }

        public void onPlaybackPauseIntent() {
        }

        public void onPlaybackPlayIntent() {
        }

        @Override
        public void onSeek(long oldPosition, long mediaPosition) { }

        @Override
        public void onDataReceived(byte[] data) {
            // Data is ignored until a play has set nielsenRequired; the bytes are decoded as UTF-8
            // and searched for the marker text.
            if (nielsenRequired) {
                String payload = new String(data, StandardCharsets.UTF_8);

                // Nielsen ID3 tag CONTAINS "www.nielsen.com"
                if (payload.contains("www.nielsen.com")) {
                    int startIndex = payload.indexOf("www.nielsen.com");
                    // The forwarded tag starts at the marker and ends 249 characters later or at
                    // the payload's end, whichever comes first. With the marker at index 20 of a
                    // 400-character payload, the slice is [20, 269); in a 100-character payload it
                    // is [20, 100), which is 80 characters.
                    int SIZE_OF_NIELSEN_ID3 = 249 + startIndex;
                    String nielsenPayload = payload.substring(startIndex, Math.min(SIZE_OF_NIELSEN_ID3, payload.length()));
                    g_2 sdk = nielsenSdk;
                    if (sdk != null) {
                        y_2 listener = sdk.o;
                        if (listener != null) {
                            listener.a("sendID3", nielsenPayload);
                        }
                        String result = "FAILED";
                        try {
                            boolean empty = nielsenPayload == null || nielsenPayload.isEmpty();
                            k_2 api = sdk.r;
                            if (api != null) {
                                api.d('I', "sendId3  ID3 tag %s ", empty ? "EMPTY" : nielsenPayload);
                            }
                            // r is read again after logging; when it is missing or the tag is
                            // empty, sent stays false and result keeps FAILED.
                            api = sdk.r;
                            boolean sent;
                            if (api == null) {
                                if (g_2.a()) {
                                    Log.e("NielsenAPPSDK", "sendID3 API - Failed initialization");
                                }
                                sent = false;
                            } else if (!empty) {
                                sent = api.l(nielsenPayload);
                            } else {
                                api.e(8, 'E', "sendID3 API - FAILED; ID3 tag empty or null");
                                sent = false;
                            }
                            if (sent) {
                                result = "SUCCESS";
                            }
                        } catch (Exception e) {
                            k_2 api = sdk.r;
                            if (api != null) {
                                api.d('E', "sendID3 API - EXCEPTION : %s ", e.getMessage());
                            }
                        } finally {
                            k_2 api = sdk.r;
                            if (api != null) {
                                api.d('I', "sendID3 API. %s", result);
                            }
                        }
                    }

                    // Logged whether or not an SDK object existed to receive the tag.
                    EventHub.getInstance().debug("a", "sendID3 {}", nielsenPayload);
                } else {
                    EventHub.getInstance().error("a", "payload is not ID3 tag");
                }
            } else {
                EventHub.getInstance().debug("a", "nielsen event received, but no playing channel or Nielsen not enabled in guide");
            }
        }

        @Override
        public void onSessionAdded(MediaSession session) {
            EventHub.getInstance().debug("a", "onMediaSessionCreated " + session);
            // Only the first non-linear session is tracked: while mediaSession is set, every new
            // session is ignored, and linear sessions are never tracked.
            if (mediaSession != null) {
                return;
            }

            if (!session.sessionType.isLinear()) {
                mediaSession = session;
                // After this, the same object receives the session's media events, and
                // playbackCallback receives the controller's state changes until
                // onSessionDestroyed unregisters it.
                mediaSession.addListener(this);
                mediaSession.mediaController.registerCallback(playbackCallback, null);
            }
        }

        @Override
        public void onSessionRemoved(MediaSession session) {

        }

        @Override
        public void onChannelSelected(EpgChannel channel, MediaSessionType sessionType, boolean pinRequired) {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onPositionChanged(long mediaPosition) { }

        @Override
        public void onBufferUpdate(int percent, long updatePosition) {

        }

        @Override
        public void onEndOfMedia() {
            // End of media is reported only while nielsenRequired is true. The result of q() is
            // logged as SUCCESS or FAILED, and a missing r or an exception both count as FAILED.
            if (nielsenRequired) {
                g_2 sdk = nielsenSdk;
                if (sdk != null) {
                    String result = "FAILED";
                    y_2 listener = sdk.o;
                    if (listener != null) {
                        listener.a("end", "");
                    }
                    try {
                        k_2 api = sdk.r;
                        boolean ended;
                        if (api == null) {
                            if (g_2.a()) {
                                Log.e("NielsenAPPSDK", "end API - Failed initialization");
                            }
                            ended = false;
                        } else {
                            ended = api.q();
                        }
                        if (ended) {
                            result = "SUCCESS";
                        }
                    } catch (Exception e) {
                        k_2 api = sdk.r;
                        if (api != null) {
                            api.d('E', "end API - EXCEPTION : %s ", e.getMessage());
                        }
                    } finally {
                        k_2 api = sdk.r;
                        if (api != null) {
                            api.d('I', "end API. %s", result);
                        }
                    }
                    EventHub.getInstance().debug("a", "onEndOfMedia call end()");
                }
            }
        }

        @Override
        public void onSessionEnded() {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void resetStats() {
        }

        @Override
        public void onCuePoint(StreamInfo streamInfo, PlaybackStats mediaInfo) {

        }

        @Override
        public void onTracksChanged(List trackInfo, AudioTrack selectedTrack) {

        }
    }

    /**
     * Follows the tracked session's media controller: state changes drive the play and stop calls
     * to the SDK, and each playing update also reports the position.
     */
    public final class PlaybackCallback extends MediaControllerCompat.Callback {
        /**
         * The last state acted on, so repeated updates with the same state run the switch once;
         * onSessionDestroyed resets it to STATE_NONE so the next session's first playing update
         * counts as a change.
         */
        public int lastState = PlaybackStateCompat.STATE_NONE;

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // transition to a different state
            if (lastState != state.getState()) {
                switch (state.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING: {
                        EventHub.getInstance().debug("a", "onPlaying Event received");

                        // A missing session model breaks out of the switch only, so lastState is
                        // still recorded, nielsenRequired is unchanged, and this playing state is
                        // not handled again.
                        PlaybackSessionModel sessionInfo = mediaSession.session;
                        if (sessionInfo == null) {
                            break;
                        }

                        MediaConstants.MEDIA_TYPE mediaType = sessionInfo.mediaType;
                        boolean isLive = mediaType == MediaConstants.MEDIA_TYPE.LIVE;
                        boolean isVod = mediaType == MediaConstants.MEDIA_TYPE.VOD;
                        // Only LIVE and VOD are checked; any other type leaves nielsenRequired as
                        // it was.
                        if (isLive || isVod) {
                            ContentData contentData = sessionInfo.primaryContent;
                            // Both branches read primaryContent: live content takes its name and
                            // metadata from channelData, VOD from vodData.
                            String channelName = isLive ? contentData.channelData.name : contentData.vodData.name;
                            List<ExtendedMetaData> extendedMetadata = null;

                            if (isLive) {
                                EventHub.getInstance().debug("a", "check extended metadata for {}", "em_nielsen_chk_reqd_bsi");
                                extendedMetadata = contentData.channelData.extendedMetadata;
                            } else if (isVod) {
                                extendedMetadata = contentData.vodData.extended_metadata_attribute;
                            }

                            boolean nielsenCheckRequired = false;
                            boolean checkFound = false;
                            if (extendedMetadata != null) {
                                for (ExtendedMetaData metaData : extendedMetadata) {
                                    // Only an entry named em_nielsen_chk_reqd_bsi with exactly one
                                    // value counts, and the first such entry wins;
                                    // Boolean.parseBoolean makes "true" in any letter case true
                                    // and every other value false.
                                    if ("em_nielsen_chk_reqd_bsi".equals(metaData.fieldName)
                                            && metaData.fieldValue.size() == 1) {
                                        nielsenCheckRequired = Boolean.parseBoolean(metaData.fieldValue.get(0));
                                        EventHub.getInstance().debug("a", "nielsen check required = {}", nielsenCheckRequired);
                                        checkFound = true;
                                        break;
                                    }
                                }
                            }
                            if (!checkFound) {
                                EventHub.getInstance().debug("a", " nielsen check not required");
                            }

                            // Recomputed on each move to playing of live or VOD content, so a
                            // missing or false flag turns forwarding off for the data, end and
                            // stop paths.
                            nielsenRequired = nielsenCheckRequired;
                            if (nielsenCheckRequired) {
                                EventHub.getInstance().debug("a", "onPlaying()");
                                if (nielsenSdk != null) {
                                    JSONObject channelInfo;
                                    // Channel info goes to o() before the metadata goes to i(); if
                                    // building the channel info fails, the break also skips the
                                    // metadata step, though nielsenRequired is already true.
                                    try {
                                        channelInfo = new JSONObject()
                                                .put("channelName", channelName)
                                                .put("mediaURL", "");

                                        EventHub.getInstance().debug("a", "play {}", channelInfo.toString());
                                        nielsenSdk.o(channelInfo);
                                    } catch (JSONException e) {
                                        EventHub.getInstance().error("a", "channelInfo error: {}", e.getMessage());
                                        break;
                                    }

                                    // metadata
                                    JSONObject metaData;
                                    try {
                                        metaData = new JSONObject()
                                                .put("type", "content")
                                                .put("adModel", "1");

                                        EventHub.getInstance().debug("a", "loadMetadata {}", metaData.toString());
                                        nielsenSdk.i(metaData);
                                    } catch (JSONException e) {
                                        EventHub.getInstance().error("a", "channelInfo error: {}", e.getMessage());
                                    }
                                } else {
                                    EventHub.getInstance().error("a", "Cannot notify nielsen of play event; no sdk instance");
                                }
                            }
                        } else {
                            EventHub.getInstance().debug("a", "No Nielsen on this media type: {}", mediaType);
                        }
                        break;
                    }
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_ERROR: {
                        // Stopped, paused and error are handled alike, and only while
                        // nielsenRequired is true; going from paused to stopped runs this path
                        // again, because each is a different state.
                        if (nielsenRequired && nielsenSdk != null) {
                            EventHub.getInstance().debug("a", "stop()");
                            g_2 sdk = nielsenSdk;
                            y_2 listener = sdk.o;
                            if (listener != null) {
                                listener.a("stop", "");
                            }
                            k_2 stopApi = sdk.r;
                            if (stopApi != null) {
                                stopApi.d('I', "stop");
                            }
                            boolean stopped = false;
                            boolean killed = false;
                            try {
                                k_2 api = sdk.r;
                                if (api == null) {
                                    if (g_2.a()) {
                                        Log.e("NielsenAPPSDK", "stop API - Failed initialization");
                                    }
                                } else {
                                    // p() returns a pair read as (accepted, killed); a null pair
                                    // leaves both false, and a null element throws on unboxing and
                                    // ends in the catch block.
                                    Pair pair = api.p();
                                    if (pair != null) {
                                        boolean stopAccepted = (Boolean) pair.first;
                                        killed = (Boolean) pair.second;
                                        // When both are true, r is dropped and s is closed and
                                        // cleared; with r null, the finally block writes no result
                                        // line, and later calls on this SDK object take their
                                        // null-r branches.
                                        if (stopAccepted && killed) {
                                            // the SDK asked to be shut down
                                            sdk.r = null;
                                            l0_2 storage = sdk.s;
                                            if (storage != null) {
                                                storage.close();
                                                sdk.s = null;
                                            }
                                        }
                                        stopped = stopAccepted;
                                    }
                                }
                            } catch (Exception e) {
                                k_2 api = sdk.r;
                                if (api != null) {
                                    api.d('E', "stop API - EXCEPTION : %s ", e.getMessage());
                                }
                            } finally {
                                // For example, an accepted stop that was not killed gives
                                // "SUCCESS", and an exception before the pair is read gives
                                // "FAILED".
                                String result = (stopped ? "SUCCESS" : "FAILED").concat(killed ? " - KILLED" : "");
                                k_2 api = sdk.r;
                                if (api != null) {
                                    api.d('I', "stop API. %s", result);
                                }
                            }
                        }

                        break;
                    }
                }

                // Recorded after every change, including states the switch ignores such as
                // buffering, so a return from buffering to playing runs the playing branch again.
                lastState = state.getState();
            }

            // report the current position
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING && mediaSession != null && nielsenRequired && nielsenSdk != null) {
                // Milliseconds become whole seconds by integer division, so 125900 becomes 125;
                // negative results are skipped, but -999 to -1 ms truncate to 0 and are still
                // sent.
                long positionSeconds = state.getPosition() / 1000;
                PlaybackSessionModel sessionInfo = mediaSession.session;
                if (positionSeconds >= 0 && sessionInfo != null) {
                    MediaConstants.MEDIA_TYPE mediaType = sessionInfo.mediaType;
                    if (mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                        // Live positions are offset by the current program's start_time, taken
                        // from liveContent rather than primaryContent and added as is; with no
                        // liveContent nothing is sent. VOD sends the seconds unchanged.
                        ContentData contentData = sessionInfo.liveContent;
                        if (contentData != null) {
                            nielsenSdk.C(positionSeconds + contentData.programData.start_time);
                        }
                    } else if (mediaType == MediaConstants.MEDIA_TYPE.VOD) {
                        nielsenSdk.C(positionSeconds);
                    }
                }
            }
        }

        /**
         * Unregisters this callback, forgets the tracked session and resets lastState so
         * onSessionAdded can pick up the next non-linear session; nielsenRequired keeps its value
         * until the next play.
         */
        @Override
        public void onSessionDestroyed() {
            EventHub.getInstance().debug("a", "onSessionDestroyed");
            if (mediaSession != null) {
                mediaSession.mediaController.unregisterCallback(playbackCallback);
                mediaSession = null;
                lastState = PlaybackStateCompat.STATE_NONE;
            }
        }
    }
    //endregion
}
