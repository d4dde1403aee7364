/*
 * Records that an upgrade started. The constructor builds a named payload from user and upgrade
 * info immediately.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class AppUpgradeStartedEvent extends LogEvent {
    public AppUpgradeStartedEvent() {
        super("Upgrade Started");
        setPayload(new EventPayload.Builder("Upgrade Started").userInfo().upgradeInfo().build());
        setRetaPayload(AppUpgradeStartedEvent::createRetaPayload);
    }

    /**
     * Each call builds a new enum-keyed payload that carries upgrade info but leaves out user
     * info.
     */
    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.UPGRADE_STARTED).upgradeInfo().buildRetaPayload();
    }
}
