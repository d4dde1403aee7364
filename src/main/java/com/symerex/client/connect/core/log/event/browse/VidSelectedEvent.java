/*
 * Records a VID selection. The constructor builds a named payload that holds only user info.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class VidSelectedEvent extends LogEvent {
    public VidSelectedEvent() {
        super("VID Selected");
        setPayload(new EventPayload.Builder("VID Selected").userInfo().build());
        setRetaPayload(VidSelectedEvent::createRetaPayload);
    }

    /**
     * Adds no info sections, so the payload holds only what the enum constant supplies.
     */
    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.VID_SELECTED).buildRetaPayload();
    }
}
