/*
 * Mutable holder of an item list, an offset, and a window length defaulting to 86400 seconds.
 */
package com.symerex.client.connect.core.datasources;

import java.util.ArrayList;

public final class SearchWindow {
    public final ArrayList items = new ArrayList();
    public long offset = 0;
    public long windowSeconds = 24 * 3600;
}
