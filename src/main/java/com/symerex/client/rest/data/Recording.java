package com.symerex.client.rest.data;

import com.symerex.client.rest.objectbox.StringListConverter;

import java.util.List;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A recording as returned by the recording end points and cached in ObjectBox (see Recording_ and
 * RecordingCursor). Times are epoch seconds.
 */
@Entity
public class Recording {
    @Id
    public long _objectId;
    // Local fields: the first category as plain text and the time of the last local update
    public String _category;
    public long _last_update_time;

    public String id;
    public String name;
    public String description;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> category;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> genre_list;
    public String channel_id;
    public String backend_channel_id;
    public String child_protection_rating;
    public String client_device_id;
    public String profile_id;
    public String program_id;
    public String series_id;
    public String series_name;
    public String shared_ref_id;
    public String media_id;
    public String media_class;
    public String media_aspect_ratio;
    public String rec_uid;
    public String netpvr_shard_id;
    public String guide_provider;
    public String post_roll_duration;
    public String actual_start_time;
    public String recording_status;
    public String recording_stb_status;
    public String recording_stb_error_code;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> sku_id;
    public String thumbnail_id;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> thumbnail_formats;
    public long start_time;
    public long end_time;
    public long recording_start_time;
    public long recording_end_time;
    public long expiry_time;
    // Not stored; read by the expiry comparator
    public long expiration_time;
}
