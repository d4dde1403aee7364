package com.symerex.client.rest.data;

import java.util.List;

/**
 * Details of offers.
 */
public class OfferDetailsResponse {
    public List<OfferData> offers;
}
