/*
 * Builds the "Playback Ended" log event. The constructor assembles a direct-request payload from
 * buffering, user, content, media and stats-with-error sections plus trick play info, and writes
 * it to the debug log. It then registers a builder for the reta payload and clears the trick play
 * array held by EventHub.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class PlaybackEndedEvent extends LogEvent {

    public PlaybackEndedEvent() {
        super("Playback Ended");
        setPayload(new EventPayload.Builder("Playback Ended")
                .playbackBufferingInfo()
                .userInfo()
                .mediaContentInfo()
                .mediaInfo()
                .mediaStatsWithErrorInfo()
                .buildAsDirectRequest()
                .addTrickPlayInfo("Playback Ended"));

        EventHub.getInstance().debug("playback_ended", getPayload().toString());

        // This is passed as a method reference, so the reta payload is built only when the
        // supplier is invoked, not during construction.
        setRetaPayload(PlaybackEndedEvent::createRetaPayload);

        // clear the collected trick play info
        EventHub.getInstance().trickPlayInfo.resetTrickPlayInfoArray();
    }

    public static JsonObject createRetaPayload() {
        return new EventPayload.Builder(RetaEventEnum.PLAYBACK_ENDED)
                .playbackBufferingInfo()
                .mediaContentInfo()
                .mediaStatsWithErrorInfo()
                .trickPlayInfo()
                .buildRetaPayload();
    }
}
