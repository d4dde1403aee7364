/*
 * Holds one recommendation. It maps the JSON key ref_type onto the field refType.
 */
package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * One recommended asset.
 */
public class Recommendation {
    public String metadata_root_id;
    @SerializedName("ref_type")
    public String refType;
}
