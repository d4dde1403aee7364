/*
 * Builds the "Playback Started" log event from content, media, stats and user sections and writes
 * it to the debug log. It also registers a smaller reta payload made of the content and stats
 * sections only.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

/**
 * Logs the "Playback Started" event.
 */
public class PlaybackStartedEvent extends LogEvent {
    public PlaybackStartedEvent() {
        super("Playback Started");
        setPayload(new EventPayload.Builder("Playback Started")
                .mediaContentInfo()
                .mediaInfo()
                .mediaStats()
                .userInfo()
                .build());
        EventHub.getInstance().debug("playback_started", getPayload().toString());

        // This is passed as a supplier, so the reta payload is built only when it is invoked, not
        // during construction.
        setRetaPayload(PlaybackStartedEvent::createRetaPayload);
    }

    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.PLAYBACK_STARTED)
                .mediaContentInfo()
                .mediaStats()
                .buildRetaPayload();
    }
}
