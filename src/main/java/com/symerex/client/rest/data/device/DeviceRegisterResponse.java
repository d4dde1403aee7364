package com.symerex.client.rest.data.device;

/**
 * Answer to a device registration.
 */
public class DeviceRegisterResponse {
    public String native_device_id;
}
