/*
 * Records that an upgrade finished. The constructor builds a named payload from user and upgrade
 * info right away.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class AppUpgradeFinishedEvent extends LogEvent {
    public AppUpgradeFinishedEvent() {
        super("Upgrade Finished");
        setPayload(new EventPayload.Builder("Upgrade Finished").userInfo().upgradeInfo().build());
        setRetaPayload(AppUpgradeFinishedEvent::createRetaPayload);
    }

    /**
     * Each call builds a new enum-keyed payload that carries upgrade info but leaves out user
     * info.
     */
    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.UPGRADE_FINISHED).upgradeInfo().buildRetaPayload();
    }
}
