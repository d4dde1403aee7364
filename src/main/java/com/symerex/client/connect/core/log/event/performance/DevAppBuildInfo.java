/*
 * Holds the build type and flavor for developer events. Both start as empty strings, so an unset
 * value is "" rather than null, and the update methods replace them as given.
 */
package com.symerex.client.connect.core.log.event.performance;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** Build type and flavor of the running app, for developer events. */
public class DevAppBuildInfo extends BaseLogInfo {
    @SerializedName("build_type")
    private String buildType = "";

    @SerializedName("build_flavor")
    private String buildFlavor = "";

    public void updateBuildType(String buildType) {
        this.buildType = buildType;
    }

    public void updateBuildFlavor(String buildFlavor) {
        this.buildFlavor = buildFlavor;
    }
}
