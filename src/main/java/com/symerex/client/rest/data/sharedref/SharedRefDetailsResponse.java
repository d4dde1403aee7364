package com.symerex.client.rest.data.sharedref;

import java.util.List;

/**
 * Response of the shared reference details end point.
 */
public class SharedRefDetailsResponse {
    public List<SharedRef> shared_refs;
}
