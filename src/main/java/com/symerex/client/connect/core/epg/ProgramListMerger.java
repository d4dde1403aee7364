/*
 * Maps a ProgramResponse into the list given at construction, as the map step of the block program
 * fetch. Fetched programs are appended when present. Otherwise one placeholder program is added
 * per requested channel, each starting at the 30-minute slot of the start time and lasting 1800
 * seconds. The list is filled in place and returned, not copied.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProgramListMerger implements Function {

    public final List result;
    public final long startTime;
    public final List channelIds;

    public ProgramListMerger(long startTime, ArrayList result, List channelIds) {
        this.result = result;
        this.startTime = startTime;
        this.channelIds = channelIds;
    }

    @Override
    public final Object apply(Object obj) {
        ProgramResponse programResponse = (ProgramResponse) obj;
        boolean hasPrograms = StringUtils.hasElements(programResponse.programs);
        List result = this.result;
        if (hasPrograms) {
            result.addAll(programResponse.programs);
        } else {
            // No data: fill each channel with a 30 minute placeholder program
            long slotStart = TimeUtils.floorToMinutes(30, this.startTime);
            Iterator<String> it = ((List<String>) this.channelIds).iterator();
            while (it.hasNext()) {
                // Example: channels A and B at 10:47 give two placeholders running 10:30–11:00, in
                // channel order.
                result.add(EpgUtils.createTbaProgram(slotStart, 1800L, it.next()));
            }
        }
        return result;
    }
}
