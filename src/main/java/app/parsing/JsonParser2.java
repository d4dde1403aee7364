/*
 * Declares one parsing step that turns a JSON response into a Snapshot and may throw
 * JSONException.
 */
package app.parsing;

import kotlinx.coroutines.a0_2;

import playback.state.Snapshot;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser2 {
    Snapshot parseResponse(a0_2 scope, JSONObject response) throws JSONException;
}
