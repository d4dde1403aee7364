package com.symerex.client.rest.data;

import java.util.List;

/**
 * A page of OTT providers.
 */
public class OttProviderResponse {
    public int total;
    public List<OttProviderData> providers;
}
