// Stand-in for the Alexa VSK client library (no public artifact): builds the Discovery event (skill, capabilities, down channel) and
// queues it on the event manager (which drops it while no access token is valid).
package com.amazon.alexa.vsk.clientlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AlexaClientDiscoveryEvent {
    private AlexaClientDiscoveryEvent() {
    }

    static String getDeviceType() {
        String deviceType = AlexaClientManager.AlexaClientManagerHolder.INSTANCE.deviceType;
        return deviceType != null ? deviceType : "";
    }

    static boolean send() {
        AlexaClientManager mgr = AlexaClientManager.AlexaClientManagerHolder.INSTANCE;
        if (mgr.eventManager == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("skillId", mgr.clientId)
                    .put("applicationInstanceId", mgr.applicationInstanceId)
                    .put("deviceIdentifier", AlexaClientEventManager.buildDeviceIdentifier())
                    .put("downChannelRegistrationId", mgr.downChannelRegistrationId)
                    .put("capabilities", new JSONArray(mgr.capabilities));
            return mgr.eventManager.enqueueEvent(AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY, json.toString(), true);
        } catch (JSONException e) {
            Log.error("AlexaClientDiscoveryEvent", "Could not build the event: " + e);
            return false;
        }
    }
}
