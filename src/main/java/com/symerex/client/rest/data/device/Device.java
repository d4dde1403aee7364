package com.symerex.client.rest.data.device;

/**
 * A device to register: its id, model and type.
 */
public class Device {
    public String native_device_id;
    public String device_model;
    public String device_type;

    public Device() {
    }

    public Device(String nativeDeviceId, String deviceModel, String deviceType) {
        this.native_device_id = nativeDeviceId;
        this.device_model = deviceModel;
        this.device_type = deviceType;
    }
}
