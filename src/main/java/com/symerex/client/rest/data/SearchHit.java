package com.symerex.client.rest.data;

/**
 * A search hit: the id and type of the asset found.
 */
public class SearchHit {
    public String ref_id;
    public String ref_type;
}
