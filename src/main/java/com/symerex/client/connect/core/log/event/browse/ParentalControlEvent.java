/*
 * Records a parental-control change. It writes the current and the inferred previous state onto
 * the shared EventHub's pin info, then builds both payloads from that info.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class ParentalControlEvent extends LogEvent {
    public ParentalControlEvent(String parentalControlState) {
        super("Parental Controls Updated");
        EventHub.getInstance().pinInfo.ParentalControlCurrentState = parentalControlState;
        // The previous state is taken as the opposite of the new one. "OFF" gives "ON", and any
        // other value, including "ON", null or "off", gives "OFF".
        EventHub.getInstance().pinInfo.ParentalControlPreviousState = "OFF".equals(parentalControlState) ? "ON" : "OFF";
        setPayload(new EventPayload.Builder("Parental Controls Updated").userInfo().pinInfo().build());
        setRetaPayload(ParentalControlEvent::createRetaPayload);
    }

    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.PARENTAL_CONTROLS_UPDATED).pinInfo().buildRetaPayload();
    }
}
