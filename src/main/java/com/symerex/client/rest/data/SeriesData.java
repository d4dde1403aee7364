/*
 * Plain holder of one series' fields with no logic. Lists and objects start null until filled, and
 * primitive fields start at 0 or false, so an absent value cannot be told apart from a real zero,
 * except in the boxed field below.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * A series as returned by the search and guide end points.
 */
public class SeriesData {
    public String id;
    public String name;
    public String description;
    public String type;
    public String network;
    public String organization;
    public List<String> provider_networks;
    public List<String> category;
    public List<String> genre_list;
    public List<ImageData> images;
    public List<MediaData> media;
    public List<String> sku_ids;
    public List<OfferInfo> offers;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public String audio_lang;
    public String child_protection_rating;
    public String provider_id;
    public String metadata_root_id;
    public boolean is_exclusive;
    public List<String> actors_list;
    public int latest_duration;
    /**
     * Boxed, so a missing value stays null instead of reading as 0 the way start_of_availability
     * does.
     */
    public Long latest_start_of_availability;
    public long latest_original_air_date;
    public long start_of_availability;
}
