/*
 * A field-only holder for one guide airing. Unlike ChannelData, its numbers and flags are
 * primitives, so an absent value reads as 0 or false and cannot be told apart from a real 0 or
 * false. The airing refers to its channel by channel_id and by linked_channel_number. It refers to
 * its series by series_id and series_name, and to shared assets by shared_ref_id and
 * metadata_root_id.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * A program (EPG airing) as returned by the guide end points. Times are epoch seconds.
 */
public class ProgramData {
    public String id;
    public String type;
    public String name;
    public String description;
    public String channel_id;
    /**
     * A primitive long, whereas ChannelData.channel_number is a boxed Long, so 0 here may mean
     * that no number was set.
     */
    public long linked_channel_number;
    public long start_time;
    public long end_time;
    public int duration;
    public String organization;
    public List<String> category;
    public List<String> genre_list;
    public String year;
    public String series_id;
    public String series_name;
    /**
     * Season and episode numbers are Strings, so sorting them numerically needs parsing. Compared
     * as text, "10" comes before "9".
     */
    public String season_number;
    public String episode_number;
    public String child_protection_rating;
    public long original_air_date;
    public long start_of_availability;
    public long expires;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<String> sku_ids;
    public List<OfferInfo> offers;
    public List<String> drm_rights;
    public List<ImageData> images;
    public List<MediaData> media;
    /**
     * Primitive boolean flags default to false, so a program with no flag present is treated as
     * not allowing the feature.
     */
    public boolean is_location_chk_reqd;
    public boolean is_catchup_enabled;
    public boolean is_startover_enabled;
    public long catchup_duration;
    public boolean is_timeshift_enabled;
    public long timeshift_duration;
    public boolean is_recording_enabled;
    public boolean is_repeat;
    public boolean is_exclusive;
    public List<ExtendedMetaData> extended_metadata_attribute;
    public long suspension_time;
    public String audio_lang;
    public List<String> provider_networks;
    public List<String> actors_list;
    public String shared_ref_id;
    public String media_aspect_ratio;
    public String metadata_root_id;
    public String provider_id;
    public String runtime;
    public List<String> lineup;
    public String subcategory;
}
