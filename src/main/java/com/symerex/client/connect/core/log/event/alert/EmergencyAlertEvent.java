/*
 * Records that an emergency alert was shown. The constructor gives the event its display name and
 * builds a payload with user info at once.
 */
package com.symerex.client.connect.core.log.event.alert;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class EmergencyAlertEvent extends LogEvent {
    public EmergencyAlertEvent() {
        super("Emergency Alert Shown");
        setPayload(new EventPayload.Builder("Emergency Alert Shown").userInfo().build());
        // The method reference delays building the enum-keyed payload until it is invoked, and
        // that payload carries no user info.
        setRetaPayload(EmergencyAlertEvent::createRetaPayload);
    }

    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.EMERGENCY_ALERT_SHOWN).buildRetaPayload();
    }
}
