package com.symerex.client.connect.core.util;

import java.util.Comparator;

import app.refresh.SearchEntry;
import purchase.ContentItem;

public final class CreatedTimeComparator implements Comparator
{
    @Override
    public int compare(final Object lhs, final Object rhs)
    {
        ContentItem l = ((SearchEntry)lhs).item, r = ((SearchEntry)rhs).item;
        // Entries with a null item sort last. Equal created times return 1 both ways, so the
        // comparison is not symmetric.
        return (l == null && r == null ? 0 : (l == null || (r != null && l.data.created_time >= r.data.created_time) ? 1 : -1));
    }
}
