package com.symerex.client.rest.data;

/**
 * One value of a search facet.
 */
public class NavigatorEntry {
    public String name;
    public int count;
}
