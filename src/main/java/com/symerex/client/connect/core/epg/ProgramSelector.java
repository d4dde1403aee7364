/*
 * Picks, from a program response, the entry covering a given time on one channel, for the current
 * program fetch. Programs are scanned in response order. When replay is required, a program counts
 * only if catch-up or start-over is enabled. If nothing qualifies before a program that starts
 * after the time, a 30-minute placeholder starting at the fallback slot start is returned.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.functions.Function;
import app.support.utils.TimeFormatter;

public final class ProgramSelector implements Function {
    public final boolean requireReplay;
    public final long time;
    public final String channelId;
    public final long fallbackStart;

    public ProgramSelector(long time, long fallback, String channelId, boolean requireReplay) {
        this.requireReplay = requireReplay;
        this.time = time;
        this.channelId = channelId;
        this.fallbackStart = fallback;
    }

    @Override
    public final Object apply(Object obj) {
        long time = this.time;
        ProgramResponse programResponse = (ProgramResponse) obj;
        if (StringUtils.isNotEmpty(programResponse.programs)) {
            for (ProgramData programData : programResponse.programs) {
                // Example: with requireReplay true, a program allowing neither catch-up nor
                // start-over is skipped even if it covers the time, and the scan goes on.
                boolean eligible = !(this.requireReplay && !programData.is_catchup_enabled && !programData.is_startover_enabled);
                if (TimeFormatter.isInRange(time, programData.start_time, programData.end_time) && eligible) {
                    return programData;
                }
                // Programs are ordered by start time; nothing later can cover the requested time
                if (programData.start_time > time) {
                    break;
                }
            }
        }
        // The placeholder is also returned for an empty or missing program list.
        return EpgUtils.createTbaProgram(this.fallbackStart, 1800L, this.channelId);
    }
}
