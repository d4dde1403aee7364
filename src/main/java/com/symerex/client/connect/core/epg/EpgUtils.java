/*
 * Helpers for the EPG grid: they build TBA placeholder programs, load programs from the EPG
 * repository as RxJava 3 singles, read the refresh-range config, and merge newly loaded program
 * blocks into each channel's existing list. The merge starts in groupProgramsByChannel, which
 * buckets, dedupes and sorts loaded programs per channel. computeDiffsByChannel then passes each
 * channel's block to computeDataDiff. That method writes new programs over TBA placeholders in
 * place, using findOverlapIndex and findEndIndex to bound the range, and returns a DataDiff. All
 * program times here are in seconds.
 */
package com.symerex.client.connect.core.epg;

import app.connect.component.ConnectComponentImpl;
import app.sort.SortComparator;
import com.fortcollins.tv.platform.R;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.MappingFunction;
import com.symerex.client.connect.core.datasources.ResponseMapper;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public final class EpgUtils {
    /**
     * The ordering applied to every per-channel list that groupProgramsByChannel returns.
     */
    public static final SortComparator startTimeComparator = SortComparator.EPG;

    /**
     * Describes one replaced range of a channel's program list. startIndex and itemCount locate
     * the old entries, and startTime and endTime (in seconds) span them. newSize counts the
     * entries that fill that range after the merge.
     */
    public static final class DataDiff {
        public long endTime;
        public int itemCount;
        public int newSize;
        public int startIndex;
        public long startTime;

        @Override
        public String toString() {
            StringBuilder buff = new StringBuilder();
            buff.append("Data diff for Time: ");
            // Times are stored in seconds and scaled to milliseconds only for formatting.
            buff.append(TimeUtils.formatDate(this.startTime * 1000, "MMM dd"));
            buff.append(" ");
            buff.append(TimeUtils.formatTime(this.startTime * 1000));
            buff.append(" - ");
            buff.append(TimeUtils.formatTime(this.endTime * 1000));
            buff.append(" Range Modified starting at: ");
            buff.append(this.startIndex);
            buff.append(" to item ");
            // The printed end is startIndex + itemCount, one past the last replaced entry.
            buff.append(this.startIndex + this.itemCount);
            return buff.toString();
        }
    }

    public static ProgramData createTbaProgram(long startTime, long gap, String channelId) {
        return createProgramData(startTime, ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.tba), gap, channelId);
    }

    /**
     * Builds a synthetic id from start, length and channel: 1000, 1800 and c7 give
     * _tba_1000_1800_c7. With an empty channel, the last part is dropped.
     */
    public static String createTbaId(long startTime, long gap, String channelId) {
        StringBuilder idStr = new StringBuilder("_tba_").append(startTime).append("_").append(gap);
        if (StringUtils.isNotEmpty(channelId)) {
            idStr.append("_").append(channelId);
        }
        return idStr.toString();
    }

    public static ProgramData createProgramData(long startTime, String name, long duration, String channelId) {
        ProgramData program = new ProgramData();
        program.id = createTbaId(startTime, duration, channelId);
        program.name = name;
        program.series_name = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.tba_program_title_text);
        program.channel_id = channelId;
        program.start_time = startTime;
        program.start_of_availability = startTime;
        // end_time is derived as start plus duration, and duration is also narrowed to int for its
        // own field.
        program.end_time = startTime + duration;
        program.duration = (int) duration;
        program.category = Arrays.asList(new String[]{"movies"});
        // Playback rights, offers and catchup and timeshift flags are copied from the channel only
        // when the repository knows it; otherwise they keep their defaults.
        if (StringUtils.isNotEmpty(channelId)) {
            EpgRepository epgRepository = AppManager.mainController.getEpgRepository();
            EpgChannel channelEntry = epgRepository.getChannel(channelId);
            if (channelEntry != null) {
                program.drm_rights = channelEntry.drmRights;
                program.linked_channel_number = channelEntry.channelNumber;
                program.sku_ids = channelEntry.skuIds;
                program.offers = channelEntry.channelData.offers;
                program.is_catchup_enabled = channelEntry.channelData.is_catchup_enabled;
                program.is_timeshift_enabled = channelEntry.channelData.is_timeshift_enabled;
            }
        }
        return program;
    }

    public static io.reactivex.rxjava3.internal.operators.single.SingleMap loadProgramBlock(ProgramEntry emptyProgram) {
        EpgRepository repo = AppManager.mainController.getEpgRepository();
        // No request is made for a TBA entry: a placeholder is built locally, with its start
        // rounded down to a 30-minute boundary and a length of 1800 seconds. Other entries are
        // loaded by id.
        boolean isTba = emptyProgram.isTba();
        LiteProgramData program = emptyProgram.program;
        io.reactivex.rxjava3.core.Single data = (isTba ? io.reactivex.rxjava3.core.Single.just(createTbaProgram(TimeUtils.roundDownToMinutes(30, program.startTime), 1800L, program.channelId))
                : repo.loadProgram(program.id)).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
        // observeOn comes before the map, so ResponseMapper runs on the Android main thread while
        // the load subscribes on the io scheduler.
        return new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(data, new ResponseMapper(4));
    }

    /** Fetches one program by its id, as a ProgramKey. */
    public static io.reactivex.rxjava3.internal.operators.single.SingleMap loadProgram(String programId) {
        // Unlike loadProgramBlock, no schedulers are applied here, so mapping runs on whatever
        // thread the repository's Single emits on.
        return new io.reactivex.rxjava3.internal.operators.single.SingleMap(AppManager.mainController.getEpgRepository().loadProgram(programId), new ResponseMapper(4));
    }

    public static io.reactivex.rxjava3.internal.operators.single.SingleMap loadChannelPrograms(String channelId) {
        EpgRepository epgRepository = AppManager.mainController.getEpgRepository();
        // The current time in seconds is passed as the start point for this channel's program
        // load.
        io.reactivex.rxjava3.core.Single data = epgRepository.loadPrograms(TimeUtils.currentTimeSeconds(), channelId, false);
        return new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(data, new MappingFunction(5));
    }

    public static List<EPGRefreshRangeConfig> getEpgRefreshRanges() {
        // The anonymous TypeToken subclass keeps the generic ArrayList<EPGRefreshRangeConfig> type
        // for Gson to use.
        Type type = new TypeToken<ArrayList<EPGRefreshRangeConfig>>() {}.getType();
        try {
            JSONArray epgRangeConfigJson = ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig().getJsonArray("epg_refresh_hour_range");
            // The config array is turned back into text and parsed by Gson into the typed list.
            return (List) new Gson().fromJson(epgRangeConfigJson.toString(), type);
        } catch (JsonSyntaxException e) {
            EventHub.getInstance().error("EPG Config", "Exception while reading EPG refresh config");
            // Malformed JSON gives null rather than an empty list, so callers must check for null.
            return null;
        }
    }

    /**
     * channel holds channel ids, and the result has one sorted list per listed id, in the order of
     * channel. Programs for unlisted channels are dropped, and a program whose non-empty id is
     * already in its channel's list is skipped. For example, channels [A, B] with programs A(x),
     * B(y), A(x) give [[A(x)], [B(y)]]. An id listed twice maps to a single list that appears
     * twice in the result.
     */
    public static ArrayList groupProgramsByChannel(List channel, List programBlock) {
        HashMap<String, List<ProgramEntry>> guideMap = new HashMap<>(channel.size());
        for (Object aChannel : channel) {
            guideMap.put((String) aChannel, new ArrayList<>());
        }
        Iterator it = programBlock.iterator();
        while (it.hasNext()) {
            LiteProgramData program = (LiteProgramData) it.next();
            List<ProgramEntry> programList = guideMap.get(program.channelId);
            if (programList != null) {
                String id = program.id;
                boolean exists = false;
                // Programs with an empty id are never treated as duplicates. The duplicate check
                // is a linear scan of the channel's list so far.
                if (!StringUtils.isEmptyCollection(programList) && !StringUtils.isEmpty(id)) {
                    Iterator it2 = programList.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        ProgramEntry entry = (ProgramEntry) it2.next();
                        if (id.equals(entry.program.id)) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (!exists) {
                    programList.add(new ProgramEntry(program));
                }
            }
        }
        ArrayList<List<ProgramEntry>> ret = new ArrayList<>(channel.size());
        for (Object aChannel2 : channel) {
            List<ProgramEntry> programList2 = guideMap.get((String) aChannel2);
            if (programList2 != null) {
                Collections.sort(programList2, startTimeComparator);
                ret.add(programList2);
            }
        }
        return ret;
    }

    /**
     * Synchronized on EpgUtils, so calls to this method run one at a time. Each block's channel is
     * the first non-empty channelId among its entries, matched by id against the ChannelInfo
     * entries in list. Blocks with no such id, no matching channel, or no entries are skipped. A
     * map value is null when computeDataDiff finds no placeholder to fill.
     */
    public static synchronized HashMap computeDiffsByChannel(LinkedList list, List programBlock) {
        String channelId;
        ChannelInfo existingChannelInfo;
        HashMap<String, DataDiff> diffs = new HashMap<>();
        for (List aBlock : (List<List>) programBlock) {
            Iterator it = aBlock.iterator();
            while (true) {
                if (!it.hasNext()) {
                    // If no entry has a channelId, channelId stays null, and equals never matches
                    // null, so the block is skipped.
                    channelId = null;
                    break;
                }
                ProgramEntry program = (ProgramEntry) it.next();
                if (StringUtils.isNotEmpty(program.program.channelId)) {
                    channelId = program.program.channelId;
                    break;
                }
            }
            Iterator it2 = list.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    existingChannelInfo = null;
                    break;
                }
                ChannelInfo info = (ChannelInfo) it2.next();
                if (info.getChannelId().equals(channelId)) {
                    existingChannelInfo = info;
                    break;
                }
            }
            if (existingChannelInfo != null && StringUtils.isNotEmptyCollection(aBlock)) {
                DataDiff diff = computeDataDiff(existingChannelInfo, aBlock);
                // When a channel already has an entry, computeDataDiff has already merged this
                // second block into its list. Only the map entry is skipped, and a warning is
                // logged.
                if (!diffs.containsKey(channelId)) {
                    diffs.put(channelId, diff);
                } else {
                    EventHub.getInstance().warn("EPG_Data", "The same channel: {} should not have 2 program block updates at once. : {} ", diffs.keySet(), channelId);
                }
            }
        }
        return diffs;
    }

    /**
     * Merges programBlock into the channel's programs in place and returns the changed range, or
     * null if no entry falls into a TBA placeholder. Example: programs P(0-1800), TBA(1800-7200),
     * Q(7200-9000) and block N(3600-5400). startIndex and endIndex are both 1, and the diff spans
     * 1800-7200 with itemCount 1. The list becomes P, TBA(1800-3600), N, TBA(5400-7200), Q, so
     * newSize is 3.
     */
    public static DataDiff computeDataDiff(ChannelInfo existingChannelInfo, List<ProgramEntry> programBlock) {
        List<ProgramEntry> programs = existingChannelInfo.programs;
        int startIndex = -1;
        Iterator<ProgramEntry> it = programBlock.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ProgramEntry entry = it.next();
            // The first block entry that lands in a placeholder sets the start of the range.
            startIndex = findOverlapIndex(entry, programs);
            if (startIndex > -1) {
                break;
            }
        }
        if (startIndex == -1) {
            return null;
        }
        DataDiff diff = new DataDiff();
        // The range ends where the block's last entry ends. Because programs[startIndex] is a TBA,
        // findEndIndex returns at least startIndex here.
        int endIndex = findEndIndex(programBlock.get(programBlock.size() - 1), programs, startIndex);
        diff.startTime = programs.get(startIndex).program.startTime;
        diff.endTime = programs.get(endIndex).program.endTime;
        diff.itemCount = (endIndex - startIndex) + 1;
        diff.startIndex = startIndex;
        // subList is a view, so the edits below change existingChannelInfo.programs directly and
        // can grow or shrink it.
        List<ProgramEntry> subList = programs.subList(startIndex, endIndex + 1);
        String tbaTitle = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.tba);
        for (ProgramEntry programEntry : programBlock) {
            // Each entry is looked up only inside the range, and entries that fall into no
            // placeholder there are skipped.
            int newStartIndex = findOverlapIndex(programEntry, subList);
            if (newStartIndex != -1) {
                int newEndIndex = findEndIndex(programEntry, subList, newStartIndex);
                long oldEndTime = subList.get(newEndIndex).program.endTime;
                long oldStartTime = subList.get(newStartIndex).program.startTime;
                // Removing at newStartIndex repeatedly drops newEndIndex - newStartIndex + 1
                // entries, which is the whole span the new program covers.
                for (int i = 0; i <= newEndIndex - newStartIndex; i++) {
                    subList.remove(newStartIndex);
                }
                subList.add(newStartIndex, programEntry);
                // Time left after the new program becomes a TBA entry placed right after it, or
                // appended when the new program is last in the range.
                if (oldEndTime > programEntry.program.endTime) {
                    ProgramEntry tbaEntry = new ProgramEntry(programEntry.program.endTime, tbaTitle, oldEndTime - programEntry.program.endTime, programEntry.program.channelId);
                    if (newStartIndex + 1 >= subList.size()) {
                        subList.add(tbaEntry);
                    } else {
                        subList.add(newStartIndex + 1, tbaEntry);
                    }
                }
                // Time left before the new program becomes a TBA entry inserted ahead of it, which
                // shifts the new entry one place right.
                if (oldStartTime < programEntry.program.startTime) {
                    ProgramEntry tbaEntry2 = new ProgramEntry(oldStartTime, tbaTitle, programEntry.program.startTime - oldStartTime, programEntry.program.channelId);
                    subList.add(newStartIndex, tbaEntry2);
                }
            }
        }
        // newSize is the range's entry count after the merge and can differ from itemCount.
        diff.newSize = subList.size();
        return diff;
    }

    // Returns the index of the TBA placeholder the item falls into, or -1 when a real program already starts at the same time.
    public static int findOverlapIndex(ProgramEntry item, List<ProgramEntry> programBlock) {
        // Scan order decides the result: the first TBA ending after the item's start is the only
        // candidate. It gives -1 if that TBA starts at or after the item's end. A real program met
        // earlier with a different start is passed over, and if no TBA qualifies the result is -1.
        for (int i = 0; i < programBlock.size(); i++) {
            ProgramEntry pb = programBlock.get(i);
            if (!pb.isTba()) {
                if (pb.program.startTime == item.program.startTime) {
                    return -1;
                }
            } else if (pb.program.endTime > item.program.startTime) {
                if (pb.program.startTime >= item.program.endTime) {
                    return -1;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from startIndex and returns the first TBA whose end reaches the new program's end. If
     * none does, it returns the last TBA seen, or -1 if there is none. Real programs are passed
     * over, so the range can include them. For example, TBAs ending at 3600 and 7200 with a new
     * end of 5400 give the second one's index.
     */
    public static int findEndIndex(ProgramEntry newProgram, List<ProgramEntry> programBlock, int startIndex) {
        int overlapEnd = -1;
        for (int i = startIndex; i < programBlock.size(); i++) {
            ProgramEntry existingProgram = programBlock.get(i);
            if (existingProgram.isTba()) {
                if (existingProgram.program.endTime >= newProgram.program.endTime) {
                    return i;
                }
                overlapEnd = i;
            }
        }
        return overlapEnd;
    }
}
