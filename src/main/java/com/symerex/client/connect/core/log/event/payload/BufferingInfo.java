/*
 * Records the buffering totals of the last program as strings for Gson. Equality and hashing use
 * both fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

import java.util.Objects;

/** Buffering of the last program played: total time and number of buffering events. */
public class BufferingInfo extends BaseLogInfo {
    @SerializedName("buffering_duration_ms")
    public String BufferingDurationMs;

    @SerializedName("buffering_count")
    public String BufferingCount;

    /**
     * Overwrites both fields at once, so totals are replaced, not added. For example,
     * update(1500L, 3) stores "1500" and "3".
     */
    public void update(long bufferingDurationMillis, int bufferingCount) {
        BufferingDurationMs = String.valueOf(bufferingDurationMillis);
        BufferingCount = String.valueOf(bufferingCount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BufferingInfo that = (BufferingInfo) o;
        // Objects.equals makes two unset (null) fields compare equal.
        return Objects.equals(BufferingDurationMs, that.BufferingDurationMs) && Objects.equals(BufferingCount, that.BufferingCount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(BufferingDurationMs, BufferingCount);
    }
}
