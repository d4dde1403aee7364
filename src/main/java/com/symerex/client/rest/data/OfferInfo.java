package com.symerex.client.rest.data;

/**
 * An offer an asset is sold under.
 */
public class OfferInfo {
    public String offer_id;
}
