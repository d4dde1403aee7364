package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** Whether the blackout shown is a static (slate) one. */
public class BlackOutInfo extends BaseLogInfo {
    @SerializedName("static_blackout")
    public String StaticBlackOut;

    public void setStaticBlackOut(boolean staticBlackOut) {
        StaticBlackOut = String.valueOf(staticBlackOut);
    }
}
