/*
 * Maps one reactive value to another, and kind chooses the mapping. Kind 0 absorbs an error into
 * null, 1 takes a content item's contentId, 2 wraps the channel to start on in a Single, and 3
 * turns a recents item into a RecentsEntry. Any other kind hands a Throwable to
 * MobiErrorException.handleSingleError. The caller must pass an object of the type its kind casts
 * to, or the cast throws ClassCastException.
 */
package com.symerex.client.connect.core.media.postroll;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.tv.playback.ChannelSelector;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.RecentsListItem;

import app.recents.RecentsEntry;
import app.recents.RecentsRepositoryImpl;

import java.util.List;

import org.slf4j.Logger;
public final class PostrollResultMapper implements rx.functions.Func1 {
    public final int kind;

    public PostrollResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object call(Object object) {
        switch (kind) {
            case 0:
                Throwable throwable = (Throwable) object;
                int loaderDefault = NextEpisodeLoader.DEFAULT_VALUE;
                return null;
            case 1:
                return ((ContentData) object).contentId;
            case 2:
                List channels = (List) object;
                int selectorDefault = ChannelSelector.DEFAULT_VALUE;
                EventHub.getInstance().debug("h", "acquireInitialChannel: have a list of {} channels", channels.size());
                // The channel comes from ChannelSelector, not from the incoming list, which is
                // read here only for its size in the log line.
                EpgChannel previousOrFirstPlayableChannel = ChannelSelector.getPreviousOrFirstPlayableChannel();
                if (previousOrFirstPlayableChannel != null) {
                    ContentData contentData = ContentDataFactory.fromChannel(
                            previousOrFirstPlayableChannel);
                    return rx.Single.just(contentData);
                }
                // With no playable channel the Single emits null, so subscribers must handle a
                // null ContentData.
                return rx.Single.just(null);
            case 3:
                RecentsListItem recentsListItem = (RecentsListItem) object;
                Logger log = RecentsRepositoryImpl.log;
                // A finished item is moved to its end whatever position was stored, e.g. a
                // duration of 1800 makes current_stream_position 1800.
                if (recentsListItem.completed) {
                    recentsListItem.current_stream_position = recentsListItem.duration;
                }
                return new RecentsEntry(recentsListItem);
            default:
                return MobiErrorException.handleSingleError((Throwable) object);
        }
    }

}
