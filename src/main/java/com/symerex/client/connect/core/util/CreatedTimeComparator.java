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
        // Entries with a null item sort last. Equal created times compare as equal, so the
        // comparison is symmetric.
        return (l == null && r == null ? 0 : l == null ? 1 : r == null ? -1
                : l.data.created_time > r.data.created_time ? 1 : l.data.created_time < r.data.created_time ? -1 : 0);
    }
}
