package com.symerex.client.rest.data.sharedref;

/**
 * A reference to an asset by id and type.
 */
public class AssetRef {
    public String ref_id;
    public String ref_type;
}
