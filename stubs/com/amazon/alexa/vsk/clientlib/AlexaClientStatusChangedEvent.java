// Stand-in for the Alexa VSK client library (no public artifact): builds the status-changed event of one property and queues it on
// the event manager (which drops it while no access token is valid).
package com.amazon.alexa.vsk.clientlib;

import org.json.JSONException;
import org.json.JSONObject;

final class AlexaClientStatusChangedEvent {
    private AlexaClientStatusChangedEvent() {
    }

    static boolean send(AlexaClientEventProperty property) {
        AlexaClientManager mgr = AlexaClientManager.AlexaClientManagerHolder.INSTANCE;
        if (mgr.eventManager == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("applicationInstanceId", mgr.applicationInstanceId)
                    .put("deviceIdentifier", AlexaClientEventManager.buildDeviceIdentifier())
                    .put(property.name, property.value);
            return mgr.eventManager.enqueueEvent(property.eventType, json.toString(), property.value);
        } catch (JSONException e) {
            Log.error("AlexaClientStatusChangedEvent", "Could not build the event: " + e);
            return false;
        }
    }
}
