package com.symerex.client.rest.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Recording quota usage in seconds, cached in ObjectBox (see RecordingUsageSummary_).
 */
@Entity
public class RecordingUsageSummary {
    @Id
    public long _objectId;
    public long time_used;
    public long time_available;
    public long time_alloted;
}
