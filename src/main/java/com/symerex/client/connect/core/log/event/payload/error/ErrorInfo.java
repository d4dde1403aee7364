/*
 * Holds the last reported error's description, code and asset name as strings. update replaces all
 * three in one call, so no field from an earlier error survives it.
 */
package com.symerex.client.connect.core.log.event.payload.error;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** The last error reported: its description, code and the asset it concerned. */
public class ErrorInfo extends BaseLogInfo {
    @SerializedName("error_description")
    public String ErrorDescription;

    @SerializedName("error_code")
    public String ErrorCode;

    @SerializedName("asset_name")
    public String AssetName;

    public void update(String description, String errorCode, String assetName) {
        ErrorDescription = description;
        ErrorCode = errorCode;
        AssetName = assetName;
    }
}
