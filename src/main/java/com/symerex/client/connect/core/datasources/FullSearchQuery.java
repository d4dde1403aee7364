/*
 * Query parameters for full search, plus flags read by FullSearchDataSource for filtering and
 * caching.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.recording.QueryParamStore;

public final class FullSearchQuery extends QueryParamStore {
    public boolean applyFilters = true;
    public boolean useCache = false;
}
