/*
 * Keeps one shared session identity. getSessionId starts a session when needed, and startSession
 * replaces the id only when isSessionExpired says so. A new session resets the request count,
 * passes the id to the REST connector and event context, and records the start time from the
 * server clock. It also clears sessionData and sets a preference flag. Expiry depends on login
 * state, anonymous-mode feature flags, connectivity and a stored session length.
 */
package com.symerex.client.connect.core.lifecycle;

import android.content.SharedPreferences;

import app.connect.component.ConnectComponentImpl;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.ServerClock;
import platform.AppConfig;

import java.util.HashMap;
import java.util.UUID;

public final class SessionManager {
    public static SessionManager instance;

    public boolean forceNewSession;
    public long sessionStartTime;
    public UUID sessionId;
    public int requestCount = 0;

    public final HashMap sessionData = new HashMap();

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public final String getSessionId() {
        // A null id makes isSessionExpired return true, so startSession always creates one here
        // and the toString below has a value.
        if (sessionId == null) {
            startSession();
        }
        return sessionId.toString();
    }

    /**
     * creates a new session id if the session has expired
     */
    public final void startSession() {
        if (isSessionExpired()) {
            sessionId = UUID.randomUUID();
            requestCount = 0;

            MobiRestConnector.setSessionId(sessionId);

            EventHub.getInstance().eventContext.setSessionInfo(sessionId.toString());

            ServerClock clock = ServerClock.getInstance();
            sessionStartTime = clock.currentTimeMillis();
            EventHub.getInstance().mediaStats.resetPlaybackSessionID();
            sessionData.clear();
            // Written with apply, so the flag is saved asynchronously.
            SharedPreferences.Editor editor = AppPreferences.getInstance().prefsEditor;
            editor.putBoolean("DMA_NEW_SESSION_CREATED", true);
            editor.apply();
        }
    }

    /**
     * anonymous mode always needs a new session; otherwise the session expires after the
     * configured length (tv or mobile), unless forceNewSession is set
     */
    public final boolean isSessionExpired() {
        boolean expired = true;
        if (sessionId == null) {
            return true;
        }

        LoginController loginController = ((ConnectComponentImpl) AppManager.appDependencies).getLoginController();
        NetworkManager networkManager = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkManager();

        // The device counts as offline only when the config asks for connectivity checks and the
        // network manager reports no connection.
        boolean offline = AppConfig.current.checkConnectivity && !networkManager.connected;

        boolean anonymousSession;
        // A session is anonymous only when the user is neither logged in nor switching profiles,
        // anonymous mode is allowed and not blocked, and the device is online. Such sessions
        // always report expired.
        if (loginController.getLoginStatus() != LoginStatus.LoggedIn && !loginController.getSwitchingProfiles()) {
            anonymousSession = FeatureFlags.INSTANCE.getAllowAnonymousMode() && !FeatureFlags.isAnonymousModeBlocked() && !offline;
        } else {
            anonymousSession = false;
        }

        if (!anonymousSession) {
            AppPreferences prefs = AppPreferences.getInstance();
            boolean isTv = AppManager.isTv();
            // The stored length is in minutes. TV defaults to 240, which is 240*1000*60 =
            // 14,400,000 ms, and mobile defaults to 30, which is 1,800,000 ms.
            int defaultValue = isTv ? 240 : 30;
            String keyName = isTv ? "tv_session_length_minutes" : "mobile_session_length_minutes";
            
            SharedPreferences sharedPreferences = prefs.prefs;
            int timeoutMinutes = sharedPreferences.getInt(keyName, defaultValue);
            long timeoutMillis = timeoutMinutes * 1000 * 60;
            
            ServerClock clock = ServerClock.getInstance();
            long timeSinceStart = clock.currentTimeMillis() - sessionStartTime;
            // When forceNewSession is true, the session stays unexpired however much time has
            // passed.
            if (timeSinceStart < timeoutMillis || forceNewSession) {
                expired = false;
            }
        }

        return expired;
    }
}
