/*
 * Records an app launch. The constructor builds the named payload immediately from user and launch
 * info.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class AppLaunchEvent extends LogEvent {
    public AppLaunchEvent() {
        super("App Launched");
        setPayload(new EventPayload.Builder("App Launched").userInfo().appLaunchInfo().build());
        setRetaPayload(AppLaunchEvent::createRetaPayload);
    }

    /**
     * Builds a fresh payload on each call, keyed by the enum constant, with launch info only and
     * no user info.
     */
    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.APP_LAUNCHED).appLaunchInfo().buildRetaPayload();
    }
}
