/*
 * Records a PIN entry. It stores the validation reason and the outcome on the shared EventHub's
 * pin info before building payloads from that info.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class PinEnteredEvent extends LogEvent {
    public PinEnteredEvent(String pinValidationReason, boolean pinSuccessful) {
        super("PIN Entered");
        EventHub.getInstance().pinInfo.PinValidationReason = pinValidationReason;
        // Stored as lowercase "yes" or "no", not "Yes" or "No".
        EventHub.getInstance().pinInfo.PinSuccessful = pinSuccessful ? "yes" : "no";
        setPayload(new EventPayload.Builder("PIN Entered").userInfo().pinInfo().build());
        setRetaPayload(PinEnteredEvent::createRetaPayload);
    }

    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.PIN_ENTERED).pinInfo().buildRetaPayload();
    }
}
