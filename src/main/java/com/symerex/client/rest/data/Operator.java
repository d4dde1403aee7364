package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * A small operator the user can sign in with.
 */
public class Operator {
    @SerializedName("operator_name")
    public String operatorName;
    @SerializedName("data_dns")
    public String dataDns;
    @SerializedName("countly_app_key")
    public String countlyAppKey;

    /** The vid this operator is selected as; only its display name is known from the operator. */
    public Vid toVid() {
        Vid vid = new Vid();
        vid.display_name = operatorName;
        return vid;
    }
}
