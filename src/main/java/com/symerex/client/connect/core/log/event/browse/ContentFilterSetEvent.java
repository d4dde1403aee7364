/*
 * Records that a content filter was applied. The constructor builds a named payload from user and
 * navigation info immediately.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class ContentFilterSetEvent extends LogEvent {
    public ContentFilterSetEvent() {
        super("Filter Applied");
        setPayload(new EventPayload.Builder("Filter Applied").userInfo().navigationInfo().build());
        setRetaPayload(ContentFilterSetEvent::createRetaPayload);
    }

    /**
     * Each call builds a new enum-keyed payload that carries navigation info only and no user
     * info.
     */
    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.FILTER_APPLIED).navigationInfo().buildRetaPayload();
    }
}
