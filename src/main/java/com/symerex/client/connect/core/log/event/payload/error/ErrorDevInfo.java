package com.symerex.client.connect.core.log.event.payload.error;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** Developer detail of the last error: the system that produced the error code. */
public class ErrorDevInfo extends BaseLogInfo {
    @SerializedName("error_code_system")
    public String ErrorCodeSystem;
}
