/*
 * Superclass of SharedRef and SharedRefSearchHit, each of which adds its own assets list with a
 * different element type. It holds only the shared fields and no logic.
 */
package com.symerex.client.rest.data.sharedref;

import java.util.List;

/**
 * Fields common to a shared reference and its search hit. Times are epoch seconds.
 */
public class SharedRefBaseObject {
    public String id;
    public String name;
    public String description;
    public String child_protection_rating;
    public String network;
    public List<String> provider_networks;
    public String series_id;
    public String series_name;
    /**
     * season_number and episode_number are strings here but Integer in VideoOnDemandData, so
     * comparing the two needs a conversion.
     */
    public String season_number;
    public String episode_number;
    public String year;
    public String runtime;
    public long original_air_date;
    public List<String> category;
    public List<String> genre_list;
    public List<String> actors_list;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<com.symerex.client.rest.data.ImageData> images;
    public String audio_lang;
    public String provider_id;
    public String metadata_root_id;
    public List<String> lineup;
}
