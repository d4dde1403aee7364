package com.symerex.client.connect.core.epg;

import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class EpgBatch
{
    public String id;
    public boolean stale;
    public long startTime;
    public long endTime;
    /**
     * Epoch seconds, compared against the time passed to needsRefresh.
     */
    public long fetchedAt;  //Time when the batch was last fetched
    public String region;
    /**
     * The no-argument constructor makes a placeholder batch with no id.
     */
    public boolean placeholder;
    public int retryCount;

    public volatile boolean loading;

    public List<String> channelIds;

    public EpgBatch()
    {
        this.placeholder = true;
    }

    public EpgBatch(String id, ArrayList channelIds, long startTime, long endTime)
    {
        this.id = id;
        this.channelIds = channelIds;
        this.startTime = startTime;
        this.endTime = endTime;
        placeholder = false;
    }

    public boolean needsRefresh(long time)
    {
        boolean result = false;
        // This adds endTime to startTime instead of using endTime directly; the range matching
        // below is built on this value.
        long end = startTime + endTime;
        List<EPGRefreshRangeConfig> refreshRanges = EpgConfig.getInstance().refreshRanges;
        // With no configured ranges, a batch never needs a refresh.
        if (StringUtils.isNotEmpty(refreshRanges))
        {
            long batchMaxAge = 0;
            EPGRefreshRangeConfig rangeConfig = null;
            for (int i = 0; i < refreshRanges.size(); i++)
            {
                EPGRefreshRangeConfig item = refreshRanges.get(i);
                long minRangeEpoch = item.minRangeValueToEpoch(time);
                long maxRangeEpoch = item.maxRangeValueToEpochTime(time);
                boolean matching = false;
                //Seek the range config that matches the start end end time of the batch. Once found it stops the search
                matching = end >= minRangeEpoch && //Our batch does not end before the range starts
                        startTime <= maxRangeEpoch && //Our batch does not start after the range ends
                        ((startTime < minRangeEpoch && end > maxRangeEpoch) || //Our batch CROSS the range
                        //everything below are edge cases
                        (startTime > minRangeEpoch && end < maxRangeEpoch) || //Our batch is CONTAINED by the range
                        (startTime == minRangeEpoch && end == maxRangeEpoch) || //Our batch is an EXACT MATCH for the range
                        (startTime > minRangeEpoch && startTime < maxRangeEpoch) || //Our batch START inside the range
                        (end > minRangeEpoch && end < maxRangeEpoch)); //Our batch END inside the range

                if (matching)
                {
                    rangeConfig = item;
                    break;
                }
            }
            if (rangeConfig != null)
            {
                batchMaxAge = rangeConfig.batchMaxAgeInSec();
                // The batch is stale once more than the range's max age has passed since it was
                // fetched.
                result = time > fetchedAt + batchMaxAge;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EpgBatch batch = (EpgBatch) o;
        // Identity is by id only; a placeholder's null id throws here.
        return id.equals(batch.id);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id);
    }

    @Override
    public String toString()
    {
        return "Batch: " + id + " region: " + region;
    }
}
