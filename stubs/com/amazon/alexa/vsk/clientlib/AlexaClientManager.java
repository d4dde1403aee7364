// Stand-in for the Alexa VSK client library (no public artifact): the library's entry point. It keeps the skill, capabilities, down channel and
// Alexa-enabled state, and hands status changes to the library's event manager. There is no Login with Amazon in this build,
// so no access token is ever valid and no event reaches Alexa (the event manager refuses to post without one).
package com.amazon.alexa.vsk.clientlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class AlexaClientManager {
    public enum EventType {
        EVENT_TYPE_DISCOVERY,
        EVENT_TYPE_STATUS_DOWN_CHANNEL_READY,
        EVENT_TYPE_STATUS_ALEXA_ENABLED,
        EVENT_TYPE_STATUS_VISIBILITY
    }

    // The state of the Login with Amazon access token; the event manager posts only with TOKEN_STATE_VALID.
    public abstract static class AuthManager {
        public static final int TOKEN_STATE_NONE = 0;
        public static final int TOKEN_STATE_VALID = 4;

        public volatile String accessToken;
        public volatile int tokenState = TOKEN_STATE_NONE;

        public abstract void refreshToken();
    }

    static final class AlexaClientManagerHolder {
        static final AlexaClientManager INSTANCE = new AlexaClientManager();
    }

    static String capabilitiesHash = "";

    Context context;
    SharedPreferences preferences;
    String clientId;
    String deviceType;
    String applicationInstanceId;
    String downChannelRegistrationId;
    List<String> capabilities = Collections.emptyList();
    AuthManager authManager;
    AlexaApiEndpointProvider endpointProvider;
    AlexaClientEventManager eventManager;

    private AlexaClientManager() {
    }

    public static AlexaClientManager getSharedInstance() {
        return AlexaClientManagerHolder.INSTANCE;
    }

    static boolean isFlagEnabled(String flag) {
        SharedPreferences prefs = AlexaClientManagerHolder.INSTANCE.preferences;
        return prefs != null && prefs.getBoolean(flag, false);
    }

    public synchronized void initialize(Context context, String alexaSkillId, List<String> capabilities) {
        if (context == null || alexaSkillId == null || alexaSkillId.isEmpty()) {
            throw new IllegalArgumentException("A context and an Alexa skill id are required");
        }
        if (capabilities == null || capabilities.isEmpty()) {
            throw new IllegalArgumentException("At least one capability is required");
        }
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("AlexaClientManager", Context.MODE_PRIVATE);
        clientId = alexaSkillId;
        deviceType = Build.MODEL;
        this.capabilities = new ArrayList<>(capabilities);
        List<String> sorted = new ArrayList<>(capabilities);
        Collections.sort(sorted);
        capabilitiesHash = Integer.toHexString((alexaSkillId + sorted).hashCode());
        applicationInstanceId = preferences.getString("ApplicationInstanceId", null);
        if (applicationInstanceId == null) {
            applicationInstanceId = UUID.randomUUID().toString();
            preferences.edit().putString("ApplicationInstanceId", applicationInstanceId).apply();
        }
        if (authManager == null) {
            authManager = new AlexaClientAuthManager();
            endpointProvider = new AlexaApiEndpointProvider(authManager, preferences);
            eventManager = new AlexaClientEventManager();
        }
    }

    public void setDownChannelReady(boolean isDownChannelReady, String downChannelRegistrationId) {
        this.downChannelRegistrationId = downChannelRegistrationId;
        setStatus(0, isDownChannelReady);
    }

    public void setAlexaEnabled(boolean isAlexaEnabled) {
        setStatus(1, isAlexaEnabled);
        if (isAlexaEnabled) {
            AlexaClientEventManager.postDiscoveryEventIfNeeded();
        }
    }

    // Index into the event manager's status properties: 0 down channel ready, 1 Alexa enabled, 2 app visible.
    private void setStatus(int index, boolean value) {
        AlexaClientEventProperty property = AlexaClientEventManager.statusProperties.get(index);
        if (property.value != value) {
            property.value = value;
            if (eventManager != null) {
                AlexaClientEventManager.postStatusChanged(property);
            }
        }
    }
}
