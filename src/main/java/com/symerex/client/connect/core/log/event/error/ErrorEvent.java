/*
 * Records an error. It writes the error codes, description and asset name onto the shared
 * EventHub, then builds both payloads from the given content info plus the hub's error sections.
 */
package com.symerex.client.connect.core.log.event.error;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;

public class ErrorEvent extends LogEvent {
    public ErrorEvent(String errorCodeId, String errorCodeName, String description, ContentInfo contentInfo) {
        // Used when there is no asset, and passes an empty asset name.
        this(errorCodeId, errorCodeName, description, "", contentInfo);
    }

    public ErrorEvent(String errorCodeId, String errorCodeName, String description, String assetName, ContentInfo contentInfo) {
        super("Error");
        // The code name goes to errorDevInfo, while the id goes to errorInfo below. update takes
        // description first, then id and asset, unlike the constructor's order.
        EventHub.getInstance().errorDevInfo.ErrorCodeSystem = errorCodeName;
        EventHub.getInstance().errorInfo.update(description, errorCodeId, assetName);
        setPayload(new EventPayload.Builder("Error").userInfo().put(contentInfo).errorDevInfo().errorInfo().mediaErrorInfo().build());
        // The lambda captures contentInfo, so the deferred payload reuses the same object, but
        // without user info.
        setRetaPayload(() -> new EventPayload.Builder(RetaEventEnum.ERROR_EVENT).put(contentInfo).errorDevInfo().errorInfo().mediaErrorInfo().buildRetaPayload());
    }
}
