/*
 * Builds a write-only request body that Gson serializes through the snake_case keys in the
 * annotations. The caller fills the device and stream fields through setters. The session id, echo
 * addresses and hint guid have only clear methods. With Gson's default settings a null field is
 * omitted from the JSON, so a field never touched is left out while a cleared one is sent.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a stream session action: the device, the stream and the playback position. Cleared
 * fields are sent as empty strings.
 */
public class StreamCounterRequest {
    @SerializedName("native_device_id")
    private String nativeDeviceId;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("device_type")
    private String deviceType;
    @SerializedName("firmware")
    private String firmware;
    @SerializedName("network_type")
    private String networkType;
    @SerializedName("ref_id")
    private String refId;
    @SerializedName("sku_id")
    private String skuId;
    /**
     * Boxed Long, so an unset position stays null and is not sent as 0.
     */
    @SerializedName("current_stream_position")
    private Long currentStreamPosition;
    /**
     * Boxed for the same reason: null until setDuration is called.
     */
    @SerializedName("duration")
    private Long duration;
    @SerializedName("stream_url")
    private String streamUrl;
    @SerializedName("transport")
    private String transport;
    /**
     * This and the three fields below start null, and only the clear methods write them.
     */
    @SerializedName("stream_session_id")
    private String streamSessionId;
    @SerializedName("echo_ipv4")
    private String echoIpV4;
    @SerializedName("echo_ipv6")
    private String echoIpV6;
    @SerializedName("hint_guid")
    private String hintGuid;

    public void setNativeDeviceId(String nativeDeviceId) {
        this.nativeDeviceId = nativeDeviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setCurrentStreamPosition(Long currentStreamPosition) {
        this.currentStreamPosition = currentStreamPosition;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    /**
     * Sets "" rather than null, so the key is still sent.
     */
    public void clearStreamSessionId() {
        this.streamSessionId = "";
    }

    /**
     * Same "" rule as clearStreamSessionId.
     */
    public void clearEchoIpV4() {
        this.echoIpV4 = "";
    }

    public void clearEchoIpV6() {
        this.echoIpV6 = "";
    }

    public void clearHintGuid() {
        this.hintGuid = "";
    }
}
