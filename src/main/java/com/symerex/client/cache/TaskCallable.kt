package com.symerex.client.cache

import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import com.symerex.client.connect.core.datasources.RecentlyRecordedDataSource
import com.symerex.client.connect.core.models.SeasonsModel
import java.util.ArrayList
import java.util.concurrent.Callable

class TaskCallable
/**
 * creates a new TaskCallable
 *
 * @param source the object the call works on
 * @param kind   process mode (0 = invoke function, 1 = next series recordings, 2 = next recordings, else = copy of the season episodes)
 */
(val source: Any, val kind: Int) : Callable<Any?> {

    // The cast of source depends on kind, so a source that does not match its kind fails here with
    // ClassCastException.
    override fun call(): Any? {
        return when (kind) {
            0 -> (source as () -> Any?).invoke()
            1 -> {
                val cursor = (source as BaseRecordingDataSource).seriesRecordingCursor
                // A missing cursor, or a cursor that yields null, gives an empty list rather than
                // null.
                val recordings = if (cursor != null) cursor.next() else null
                recordings ?: emptyList<Any>()
            }
            // Kind 2 returns whatever the cache's next() gives, including null.
            2 -> (source as BaseRecordingDataSource).recordingCache.next()
            else ->
                ArrayList((source as SeasonsModel)
                    .seasonEpisodes)
        }
    }
}
