package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One extended metadata attribute: a field name and its values.
 */
public class ExtendedMetaData {
    @SerializedName("field_name")
    public String fieldName;
    @SerializedName("field_value")
    public List<String> fieldValue;
}
