/*
 * Gathers startup timings as primitive longs, plus a user-interaction flag, each written under its
 * SerializedName key. Setters store the values as given, and any value never set stays 0 or false.
 */
package com.symerex.client.connect.core.log.event.performance;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** Startup timings in milliseconds, and whether the user had to act during startup. */
public class DevStartupInfo extends BaseLogInfo {
    /**
     * Values are stored with no conversion or range checks, so a negative or out-of-order timing
     * is sent exactly as given.
     */
    @SerializedName("app_creation_time")
    private long appCreationTime;

    @SerializedName("device_up_time")
    private long deviceUpTime;

    @SerializedName("prelogin_duration")
    private long preloginDuration;

    @SerializedName("login_duration")
    private long loginDuration;

    @SerializedName("startup_duration")
    private long startupDuration;

    /**
     * Gson writes this as a JSON boolean, unlike the string flags in the other info classes.
     */
    @SerializedName("req_user_interaction")
    private boolean reqUserInteraction;

    public void setAppCreationTime(long appCreationTime) {
        this.appCreationTime = appCreationTime;
    }

    public void setDeviceUpTime(long deviceUpTime) {
        this.deviceUpTime = deviceUpTime;
    }

    public void setPreloginDuration(long preloginDuration) {
        this.preloginDuration = preloginDuration;
    }

    public void setLoginDuration(long loginDuration) {
        this.loginDuration = loginDuration;
    }

    public void setStartupDuration(long startupDuration) {
        this.startupDuration = startupDuration;
    }

    public void setReqUserInteraction(boolean reqUserInteraction) {
        this.reqUserInteraction = reqUserInteraction;
    }
}
