/*
 * One trick-play record made of five strings set through plain accessors. toJson turns them into
 * an org.json object, and TrickPlayInfo calls toJson on each record it holds when it builds its
 * array.
 */
package com.symerex.client.connect.core.log.event.payload;

import org.json.JSONException;
import org.json.JSONObject;

/** One trick-play action (pause, FF, RW) with its time and the playback positions around it. */
public class TrickPlayData {
    /**
     * The action name is stored as given; nothing here limits it to pause, FF or RW.
     */
    private String trickPlayAction;
    private String timeOfEvent;
    private String actionStartPlaybackPos;
    private String actionEndPlaybackPos;
    private String pauseDuration;

    public String getTrickPlayAction() {
        return trickPlayAction;
    }

    public void setTrickPlayAction(String trickPlayAction) {
        this.trickPlayAction = trickPlayAction;
    }

    public String getTimeOfEvent() {
        return timeOfEvent;
    }

    public void setTimeOfEvent(String timeOfEvent) {
        this.timeOfEvent = timeOfEvent;
    }

    public String getActionStartPlaybackPos() {
        return actionStartPlaybackPos;
    }

    public void setActionStartPlaybackPos(String actionStartPlaybackPos) {
        this.actionStartPlaybackPos = actionStartPlaybackPos;
    }

    public String getActionEndPlaybackPos() {
        return actionEndPlaybackPos;
    }

    public void setActionEndPlaybackPos(String actionEndPlaybackPos) {
        this.actionEndPlaybackPos = actionEndPlaybackPos;
    }

    public String getPauseDuration() {
        return pauseDuration;
    }

    public void setPauseDuration(String pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    /**
     * In org.json, put with a null value removes the key instead of storing null, so unset fields
     * are left out of the output. JSONException is checked, so callers must handle it.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("trickplay_action", trickPlayAction)
                .put("time_of_event", timeOfEvent)
                .put("action_start_playback_pos", actionStartPlaybackPos)
                .put("action_end_playback_pos", actionEndPlaybackPos)
                .put("pause_duration", pauseDuration);
    }
}
