/*
 * Builds, on each get() call, a Single that yields the program list for a block of channels from
 * one start time. The batch fetch runs synchronously inside get(), before the Single is built. A
 * failure there is logged and replaced by a new ProgramResponse, so the fetch error is not passed
 * downstream. The response is wrapped in a SingleJust and mapped by ProgramListMerger, which fills
 * a fresh list with the fetched programs or with placeholder entries.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.rest.data.ProgramResponse;

import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.operators.single.SingleJust;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

public final class BlockProgramFetcher implements Supplier {

    public final EpgRepository repository;
    public final List channelIds;
    public final long startTime;

    public BlockProgramFetcher(EpgRepository epgRepository, ArrayList channelIds, long startTime) {
        this.repository = epgRepository;
        this.channelIds = channelIds;
        this.startTime = startTime;
    }

    @Override
    public final Object get() {
        List list = this.channelIds;
        long start = this.startTime;
        EpgRepository epgRepository = this.repository;
        // A new list is made per get() call; ProgramListMerger fills this same instance and
        // returns it as the Single's value.
        ArrayList arrayList = new ArrayList<>();
        ProgramResponse programResponse;
        try {
            programResponse = epgRepository.batchLoader.fetchPrograms(list, start);
        } catch (Throwable th) {
            EventHub.getInstance().error("f0", "Error occurred while fetching all programs for block " + th.getMessage());
            // Falling back to a fresh response lets the stream continue; if it holds no programs,
            // the merger emits placeholders for every requested channel.
            programResponse = new ProgramResponse();
        }
        SingleJust single = new SingleJust<>(programResponse);
        ProgramListMerger merger = new ProgramListMerger(start, arrayList, list);
        return new SingleMap<>(single, merger);
    }
}
