package com.symerex.client.rest.data;

import java.util.List;

/**
 * Purchases of a profile.
 */
public class PurchasedResponse {
    public List<PurchasedData> purchase_infos;
}
