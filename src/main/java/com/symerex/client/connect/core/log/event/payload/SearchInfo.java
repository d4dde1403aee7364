package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** The text of the last search. */
public class SearchInfo extends BaseLogInfo {
    @SerializedName("search_value")
    public String SearchValue;
}
