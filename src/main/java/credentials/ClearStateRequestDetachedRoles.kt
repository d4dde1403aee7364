package credentials

import app.support.utils.AnonymousCredentials
import kotlinx.coroutines.a0_2
import org.json.JSONException
import org.json.JSONObject
import playback.state.Snapshot

/*
 * Role of the merged ClearStateRequest that no call site in the tree uses: the crash reporter's
 * settings JSON parser (a library internal). Its two settings transforms (the version-3 one,
 * AnonymousCredentials, and the default one, j_2, each with B building the settings from the JSON)
 * are absent from the tree, as are the settings' parts. Kept here as it was, out of the build.
 */
internal class ClearStateRequestDetachedRoles(var target: Any?) {
    @Throws(JSONException::class)
    fun parseSettings(j: JSONObject): Snapshot {
        // getInt throws JSONException when settings_version is missing or not a number.
        return (if (j.getInt("settings_version") != 3) {
            androidx.appcompat.widget.j_2()
        } else {
            AnonymousCredentials()
        }).B(this.target as a0_2, j)
    }
}
