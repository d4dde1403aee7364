package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** The kind of blackout shown, and whether it is a static (slate) one. */
public class BlackOutInfo extends BaseLogInfo {
    @SerializedName("static_blackout")
    public String StaticBlackOut;

    @SerializedName("blackout_type")
    public String BlackOutType;

    public void setBlackOutType(String blackOutType) {
        BlackOutType = blackOutType;
    }

    public void setStaticBlackOut(boolean staticBlackOut) {
        StaticBlackOut = String.valueOf(staticBlackOut);
    }
}
