package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.util.AppPreferences

/**
 * Fetch state of the scheduled episodes list: whether a fetch runs, and whether the time it
 * finishes is stored in [preferences].
 */
class RecordingsPager(val preferences: AppPreferences) {
    var isFetching = false
    var saveTimestamp = false

    class PageState
}
