/*
 * Holds the fields that every event shares. Each one starts as an empty string, so a field nobody
 * set is "" rather than null. The setters replace the values as given.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** Fields every event carries: platform, version, session, IP address and in-home state. */
public class CommonEventInfo extends BaseLogInfo {
    @SerializedName("device_platform")
    private String devicePlatform = "";

    @SerializedName("platform_version")
    private String platformVersion = "";

    @SerializedName("session_id")
    private String sessionId = "";

    @SerializedName("ip_address")
    private String ipAddress = "";

    /**
     * In-home state is kept as a string, not a boolean, so callers pass its text form.
     */
    @SerializedName("in_home")
    private String inHome = "";

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Passing null here replaces the empty-string default with null.
     */
    public void setInHome(String inHome) {
        this.inHome = inHome;
    }
}
