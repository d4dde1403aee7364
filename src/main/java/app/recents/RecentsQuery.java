package app.recents;

import java.util.Collections;
import java.util.List;

/**
 * Query defaults: up to 100 items, no filters, and an empty refIds list meaning all references.
 */
public final class RecentsQuery {
    public int limit = 100;
    public String sourceId = null;
    public String type = null;
    public List<String> refIds = Collections.emptyList();
    public boolean includeAll = false;
    // Copied onto the recently watched source when the query is loaded.
    public boolean primed = false;
}
