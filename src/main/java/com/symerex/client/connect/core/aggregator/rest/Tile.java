/*
 * Holds one aggregator tile in public fields named after the aggregator's keys. ExternalType lists
 * the type attribute values of external tiles, and getExtendedProperty looks up free-form
 * name/value attributes in extended_metadata_attributes by a case-insensitive scan of their names.
 */
package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.MediaData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.sharedref.SharedRefMemberAsset;

import java.util.List;

/**
 * One item of an aggregator tile list, as the aggregator sends it.
 */
public class Tile {

    /** Kinds of external tiles, named by their "type" attribute. */
    public enum ExternalType {
        /**
         * getName returns these strings, which differ from the constant names only in case.
         */
        SERVICE("service"), ACTION_BUTTON("action_button");

        private final String name;

        ExternalType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public String ref_id;
    public String ref_type;
    public String name;
    public String description;
    public String thumbnail_id;
    public List<String> thumbnail_format_list;
    public List<ImageData> images;
    public List<String> category;
    public List<String> genre_list;
    public List<String> sku_ids;
    public String network;
    public List<String> provider_networks;
    public String series_id;
    public String series_name;
    public String season_number;
    public String episode_number;
    public String child_protection_rating;
    public String original_air_date;
    public String start_of_availability;
    public String em_format;
    public String em_artist_name;
    public List<OfferInfo> offers;
    public long start_time;
    public long end_time;
    public long expires;
    public int duration;
    public String year;
    public List<String> actors_list;
    public String channel_id;
    public long channel_number;
    public String audio_lang;
    public String metadata_root_id;
    public List<String> drm_rights;
    public boolean is_catchup_enabled;
    public boolean is_startover_enabled;
    public long catchup_duration;
    public boolean is_timeshift_enabled;
    public long timeshift_duration;
    public boolean is_recording_enabled;
    public boolean is_location_chk_reqd;
    public long suspension_time;
    public List<ExtendedMetadata> extended_metadata_attributes;
    public List<SharedRefMemberAsset> assets;
    public List<MediaData> media;

    /** The value of the first attribute with this name, ignoring case; null when there is none. */
    public String getExtendedProperty(String fieldName) {
        // A tile without attributes yields null, the same answer as a missing name.
        if (extended_metadata_attributes == null) return null;
        for (ExtendedMetadata metadata : extended_metadata_attributes) {
            // Entries with a null name are passed over and the first match wins, so a later
            // duplicate name is never read; a null fieldName matches nothing.
            if (metadata.field_name != null && metadata.field_name.equalsIgnoreCase(fieldName)) {
                // The value itself may be null, which a caller cannot tell apart from a missing
                // attribute.
                return metadata.field_value;
            }
        }
        return null;
    }
}
