/*
 * Records a location check. The constructor builds a named payload from user and location info
 * right away.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class LocationEvent extends LogEvent {
    public LocationEvent() {
        super("Location Check");
        setPayload(new EventPayload.Builder("Location Check").userInfo().locationInfo().build());
        setRetaPayload(LocationEvent::createRetaPayload);
    }

    /**
     * Each call builds a new enum-keyed payload that carries location info but leaves out user
     * info.
     */
    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.LOCATION_CHECK).locationInfo().buildRetaPayload();
    }
}
