package com.symerex.client.rest.data;

import java.util.List;

/**
 * A search facet: its entries and the hit count it covers.
 */
public class Navigator {
    public String name;
    public int count;
    public List<NavigatorEntry> entries;
}
