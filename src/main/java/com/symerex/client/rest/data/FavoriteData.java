package com.symerex.client.rest.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A favourite channel of a profile, cached in ObjectBox (see FavoriteData_).
 */
@Entity
public class FavoriteData {
    @Id
    public long _objectId;
    public long timestampMs;
    public String channelId;
    public String profileId;
}
