package com.symerex.client.connect.core.epg;

/**
 * One filter of the live guide, as the filter list JSON gives it: a display name and the search
 * values it narrows the programs by.
 */
public class LiveFilter {
    public String display_name;
    public String category;
    public String genre_list;
    public String child_protection_rating;
}
