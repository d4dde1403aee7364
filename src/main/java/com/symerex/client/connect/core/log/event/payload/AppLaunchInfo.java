package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** The app launch: whether it is the first one, and how long it took from AppStartTime. */
public class AppLaunchInfo extends BaseLogInfo {
    @SerializedName("first_launch")
    public String FirstLaunch;

    @SerializedName("app_launch_duration_secs")
    public String AppLaunchDurationSecs;

    /** Wall-clock milliseconds when the launch began; not sent. */
    public transient long AppStartTime;

    /** Sets the duration from AppStartTime to now, in whole seconds; empty when no start is known. */
    public void setAppLaunchDurationSecs() {
        AppLaunchDurationSecs = AppStartTime > 0L
                ? String.valueOf((System.currentTimeMillis() - AppStartTime) / 1000L) : "";
    }
}
