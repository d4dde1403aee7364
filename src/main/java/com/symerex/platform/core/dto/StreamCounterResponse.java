package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a stream session action: how long the session stays alive without a new action, and
 * the key for encrypted ATS URLs when the server sends one.
 */
public class StreamCounterResponse {
    @SerializedName("keep_alive_time")
    private Long keepAliveTime = 0L;
    @SerializedName("ats_url_encryption")
    private AtsUrlEncryption atsUrlEncryption;

    public Long getKeepAliveTime() {
        return keepAliveTime;
    }

    public AtsUrlEncryption getAtsUrlEncryption() {
        return atsUrlEncryption;
    }

    public static class AtsUrlEncryption {
        @SerializedName("key")
        private String key;

        public String getKey() {
            return key;
        }
    }
}
