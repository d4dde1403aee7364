package com.symerex.client.rest.data.device;

/**
 * Registration status of the device.
 */
public class DeviceStatus {
    public String status;
}
