package com.symerex.client.connect.tv.playback;

import com.symerex.client.connect.core.epg.EpgChannel;

import java.util.List;

import rx.Scheduler;
import rx.Single;
import rx.functions.Func1;

/**
 * Continues the batched playable-channel search: a channel found in the checked batch is
 * emitted, otherwise the remaining channels are searched next.
 */
public final class ChannelBatchFunc implements Func1<Object, Single<EpgChannel>> {
    public final int index;
    public final List<EpgChannel> remainingChannels;
    public final Scheduler scheduler;

    public ChannelBatchFunc(int index, List<EpgChannel> remainingChannels, Scheduler scheduler) {
        this.index = index;
        this.remainingChannels = remainingChannels;
        this.scheduler = scheduler;
    }

    @Override
    public Single<EpgChannel> call(Object channel) {
        if (channel != null) {
            return Single.just((EpgChannel) channel);
        }
        return ChannelSelector.findNextPlayableChannels(index, remainingChannels, scheduler);
    }
}
