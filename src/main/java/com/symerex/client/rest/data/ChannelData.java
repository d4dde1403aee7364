/*
 * A field-only holder for one lineup channel, with ids, names, image and media references, offers,
 * region and lineup lists, and the catch-up, timeshift and recording flags and durations. Its list
 * fields start as null, so a channel with no images or media may have null lists rather than empty
 * ones.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * A channel of the lineup as returned by the guide end points. Numbers are boxed: the feed may leave them out.
 */
public class ChannelData {
    public String id;
    public String type;
    public String region;
    public String name;
    public String description;
    public String network;
    public String thumbnail_id;
    public List<String> thumbnail_formats;
    public List<ImageData> images;
    public List<MediaData> media;
    public String media_class;
    public String media_id;
    public String media_aspect_ratio;
    public String dai_artifact_type;
    public String event_media_id;
    public List<String> sku_ids;
    public List<OfferInfo> offers;
    public List<String> category;
    public List<String> drm_rights;
    public List<String> playback_restrictions;
    public List<String> regions;
    public List<String> lineup;
    public String provider_id;
    public String audio_lang;
    /**
     * Boxed Long, so a missing number stays null; unboxing it into a long without a null check
     * throws NullPointerException.
     */
    public Long channel_number;
    /**
     * The flags are Boolean rather than boolean, so they have three states: null means the flag
     * was left out, not that it is false.
     */
    public Boolean is_catchup_enabled;
    public Long catchup_duration;
    public Boolean is_timeshift_enabled;
    public Long timeshift_duration;
    public Boolean is_recording_enabled;
    public Boolean is_location_chk_reqd;
    public Boolean is_out_of_home_playback_enabled;
    public Boolean has_program_data;
    /**
     * Boxed Integer; null when no tuner position was given.
     */
    public Integer tuner_position;
    public List<ExtendedMetaData> extended_metadata_attribute;
}
