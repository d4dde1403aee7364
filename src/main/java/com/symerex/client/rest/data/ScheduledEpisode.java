package com.symerex.client.rest.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * An episode scheduled by a series recording, cached in ObjectBox (see ScheduledEpisode_).
 */
@Entity
public class ScheduledEpisode {
    @Id
    public long _objectId;
    public long _last_update_time;
    public String program_id;
    public String shared_ref_id;
    public String series_id;
    public String channel_id;
    public long program_start_time;
    public long program_end_time;
}
