package com.symerex.client.rest.data;

import java.util.List;

/**
 * The ids of the offers of a type.
 */
public class OfferIdsResponse {
    public List<String> offer_ids;
}
