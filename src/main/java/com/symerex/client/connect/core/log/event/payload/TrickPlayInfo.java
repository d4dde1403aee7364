/*
 * Collects trick-play records in one list guarded by this object's monitor. Adding appends, the
 * array getter turns the records into JSON in insertion order, and reset clears them, so the array
 * must be read before the reset or the entries are lost.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.symerex.client.connect.core.log.BaseLogInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The trick plays of the current playback, collected until they are sent. */
public class TrickPlayInfo extends BaseLogInfo {
    private final List<TrickPlayData> trickPlays = new ArrayList<>();

    public synchronized void addTrickPlayInfo(TrickPlayData data) {
        trickPlays.add(data);
    }

    public synchronized JSONArray getTrickPlayInfoArray() {
        JSONArray array = new JSONArray();
        for (TrickPlayData data : trickPlays) {
            try {
                // A record whose toJson throws is skipped, so the array can be shorter than the
                // list.
                array.put(data.toJson());
            } catch (JSONException e) {
                // An entry that cannot be written is left out.
            }
        }
        return array;
    }

    public synchronized void resetTrickPlayInfoArray() {
        trickPlays.clear();
    }

    @Override
    public synchronized boolean equals(Object o) {
        // TrickPlayData does not override equals, so two infos are equal only when they hold the
        // same record objects in the same order.
        return this == o || (o instanceof TrickPlayInfo && trickPlays.equals(((TrickPlayInfo) o).trickPlays));
    }

    @Override
    public synchronized int hashCode() {
        return trickPlays.hashCode();
    }
}
