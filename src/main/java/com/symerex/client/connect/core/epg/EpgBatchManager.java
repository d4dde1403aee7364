package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps, per region, the grid of EPG batches: time slots of batchSpanSeconds times groups of
 * channelsPerBatch channels. A batch's index in regionBatches is slot * groupSize + group.
 */
public final class EpgBatchManager {
    private static EpgBatchManager instance;

    public final CopyOnWriteArrayList<BatchGroup> batches = new CopyOnWriteArrayList<>();
    public final long batchSpanSeconds;
    public final int channelsPerBatch;

    private EpgBatchManager() {
        EpgConfig config = EpgConfig.getInstance();
        batchSpanSeconds = config.hoursInBatch * 3600L;
        channelsPerBatch = config.channelsInBatch;
    }

    public static synchronized EpgBatchManager getInstance() {
        if (instance == null) {
            instance = new EpgBatchManager();
        }
        return instance;
    }

    /** Start of the batch window: now, floored to a whole batch span. */
    public long windowStart() {
        long now = TimeUtils.currentTime();
        return now - now % batchSpanSeconds;
    }

    /** True when one of these regions has no batch grid yet, or one that starts at another time than the current window. */
    public boolean needsRebuild(List<String> regionIds) {
        long start = windowStart();
        for (String region : regionIds) {
            BatchGroup group = getBatchStart(region);
            if (group == null || group.startTime != start) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the batch grid of each of the guide's regions from the current window start, over the channels
     * the guide has stored for that region.
     */
    public synchronized void initBatches() {
        EpgRepository repository = AppManager.mainController.getEpgRepository();
        List<BatchGroup> groups = new ArrayList<>();
        for (String region : new ArrayList<>(repository.getRegionIds())) {
            List<String> channelIds = new ArrayList<>();
            List<ChannelData> stored = repository.database.getChannelsByRegion(region);
            if (stored != null) {
                for (ChannelData channel : stored) {
                    if (channel != null) {
                        channelIds.add(channel.id);
                    }
                }
            }
            BatchGroup group = new BatchGroup(this, region, channelIds);
            group.build(windowStart());
            groups.add(group);
        }
        batches.clear();
        batches.addAll(groups);
    }

    public List<EpgBatch> getRegionBatches(String regionId) {
        BatchGroup group = getBatchStart(regionId);
        return group == null ? new ArrayList<>() : group.regionBatches;
    }

    public BatchGroup getBatchStart(String regionId) {
        for (BatchGroup group : batches) {
            if (group.region.equals(regionId)) {
                return group;
            }
        }
        return null;
    }

    public static final class BatchGroup {
        public final EpgBatchManager outer;
        public final String region;
        public final List<String> channelIds;
        public long startTime;
        public int slotCount;
        public int groupSize;
        public List<EpgBatch> regionBatches = new ArrayList<>();
        public List<Integer> pendingBatches = new ArrayList<>();

        public BatchGroup(EpgBatchManager outer, String region, List<String> channelIds) {
            this.outer = outer;
            this.region = region;
            this.channelIds = channelIds;
        }

        void build(long start) {
            long span = outer.batchSpanSeconds;
            int perBatch = outer.channelsPerBatch;
            startTime = start;
            slotCount = (int) ((EpgConfig.getInstance().retentionSeconds + span - 1) / span);
            groupSize = (channelIds.size() + perBatch - 1) / perBatch;
            List<EpgBatch> built = new ArrayList<>(slotCount * groupSize);
            for (int slot = 0; slot < slotCount; slot++) {
                long slotStart = start + slot * span;
                for (int group = 0; group < groupSize; group++) {
                    ArrayList<String> ids = new ArrayList<>(channelIds.subList(group * perBatch,
                        Math.min(channelIds.size(), (group + 1) * perBatch)));
                    EpgBatch batch = new EpgBatch(region + "_" + slotStart + "_" + group, ids, slotStart, span);
                    batch.region = region;
                    built.add(batch);
                }
            }
            regionBatches = built;
            pendingBatches = new ArrayList<>();
        }

        /** Indices of the batches of one time slot, one per channel group. */
        public List<Integer> getSlotBatches(int slot) {
            List<Integer> indices = new ArrayList<>(groupSize);
            for (int group = 0; group < groupSize; group++) {
                indices.add(slot * groupSize + group);
            }
            return indices;
        }

        /** The entries of one slot's indices at the given channel-group columns. */
        public static List<Integer> filterColumns(List<Integer> slotBatches, List<Integer> columns) {
            List<Integer> filtered = new ArrayList<>(columns.size());
            for (Integer column : columns) {
                if (column < slotBatches.size()) {
                    filtered.add(slotBatches.get(column));
                }
            }
            return filtered;
        }
    }
}
