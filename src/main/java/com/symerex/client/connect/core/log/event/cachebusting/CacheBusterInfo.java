package com.symerex.client.connect.core.log.event.cachebusting;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** The cache buster value the client config reported, sent with the cache-buster event. */
public class CacheBusterInfo extends BaseLogInfo {
    @SerializedName("cache_buster")
    public Object cacheBuster;
}
