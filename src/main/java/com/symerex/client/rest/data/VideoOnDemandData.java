/*
 * Plain holder of one on-demand asset's fields, with no logic. It is reached through
 * SearchHitDetails.Result.vod, SharedRefMemberAsset.Asset.vod and VideoOnDemandResponse.vods.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * An on-demand asset as returned by the search end points. Times are epoch seconds.
 */
public class VideoOnDemandData {
    public String id;
    public String type;
    public String name;
    public String description;
    public String provider_id;
    public String media_id;
    public String media_class;
    public String media_aspect_ratio;
    public List<MediaData> media;
    public int duration;
    public String runtime;
    public String year;
    /**
     * season_number and episode_number are boxed, so an absent value stays null; unboxing one
     * without a null check throws NullPointerException.
     */
    public Integer season_number;
    public Integer episode_number;
    public String series_id;
    public String series_name;
    public String shared_ref_id;
    public String network;
    public List<String> provider_networks;
    public List<String> category;
    public List<String> genre_list;
    public List<String> actors_list;
    public String child_protection_rating;
    /**
     * Primitive times default to 0 when not filled, so 0 cannot be told apart from a real value.
     */
    public long start_of_availability;
    public long original_air_date;
    public long expires;
    public List<String> sku_ids;
    public List<OfferInfo> offers;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<ImageData> images;
    public List<String> lineup;
    public List<String> playback_restrictions;
    public String audio_lang;
    public String metadata_root_id;
    public boolean is_exclusive;
    public List<ExtendedMetaData> extended_metadata_attribute;
}
