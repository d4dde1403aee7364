package com.symerex.client.rest.data.cacheburst;

import com.google.gson.annotations.SerializedName;

/**
 * The cache buster of the client config.
 */
public class CacheBusterWrapper {
    @SerializedName("cache_buster")
    public Object cacheBuster;
}
