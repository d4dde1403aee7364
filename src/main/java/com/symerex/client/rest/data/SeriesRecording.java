/*
 * ObjectBox entity of a series recording rule; public fields only, no logic.
 */
package com.symerex.client.rest.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A series recording rule, cached in ObjectBox (see SeriesRecording_).
 */
@Entity
public class SeriesRecording {
    /**
     * Local ObjectBox key, separate from the server id below; 0 on a new object lets ObjectBox
     * assign one on put.
     */
    @Id
    public long _objectId;
    public String id;
    public String name;
    public String series_id;
    public String channel_id;
    public String profile_id;
    public long creation_time;
    public boolean allow_repeat_recording;
    public String post_roll_duration;
    public boolean is_series_across_all_channels;
}
