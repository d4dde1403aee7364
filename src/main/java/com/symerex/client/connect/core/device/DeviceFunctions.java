package com.symerex.client.connect.core.device;

import com.symerex.client.connect.core.log.EventHub;

import rx.functions.Action1;

/**
 * Success step of an update made for the device's user; kind 2 follows the profile saved with the
 * EULA accepted. The result is only logged.
 */
public final class DeviceFunctions implements Action1<Object> {
    public final int kind;

    public DeviceFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public final void call(Object value) {
        EventHub.getInstance().debug("DeviceFunctions", "update done {} ({})", value, kind);
    }
}
