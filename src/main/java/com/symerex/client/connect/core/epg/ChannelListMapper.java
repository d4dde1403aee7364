/*
 * Acts as an RxJava Function whose behavior is picked by the kind given at construction. Kind 0
 * passes through a non-empty channel list. When that list is empty, it substitutes an unmodifiable
 * copy of the repository's current channels, all while holding the repository lock. Any other kind
 * treats the input as a region string and returns the repository's fetchChannelsByRegion result
 * for it.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChannelListMapper implements Function {
    public final int kind;
    public final EpgRepository repository;

    public ChannelListMapper(EpgRepository epgRepository, int i) {
        this.kind = i;
        this.repository = epgRepository;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                EpgRepository epgRepository = this.repository;
                List list = (List) obj;
                synchronized (epgRepository.lock) {
                    if (StringUtils.isNotEmpty(list)) {
                        EventHub.getInstance().verbose("f0", "get channels from mGetAllSyncedChannelsPublisher has valid items size={}", Integer.valueOf(list.size()));
                    } else {
                        EventHub.getInstance().verbose("f0", "get channels from mGetAllSyncedChannelsPublisher but empty channel, using existing mChannelList");
                        // The copy is taken under the lock, so later changes to the repository's
                        // channels do not alter what the caller received, and the wrapper rejects
                        // edits.
                        list = Collections.unmodifiableList(new ArrayList<>(epgRepository.getChannels()));
                    }
                    return list;
                }
            default:
                return this.repository.fetchChannelsByRegion((String) obj);
        }
    }
}
