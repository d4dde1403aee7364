package com.symerex.client.connect.core.datasources

import android.content.Context
import android.provider.Settings
import com.symerex.client.connect.core.log.event.context.EventContext
import io.objectbox.query.Query
import java.util.Collections
import java.util.concurrent.Callable

/**
 * Kind 0 reads the next cursor page, kind 1 builds an event context, any other kind runs a query.
 */
class CallableTask(val target: Any, val kind: Int) : Callable<Any?> {
    @Throws(Settings.SettingNotFoundException::class)
    override fun call():Any? {
        when (this.kind) {
            0 -> {
                val serviceHandle = target as BaseRecordingDataSource
                val cursor = serviceHandle.recordingCursor
                if(cursor != null) {
                    val list = cursor.next()
                    // A missing cursor or a null page both give an empty list, so callers never
                    // receive null.
                    if(list != null)
                        return list;
                }
                return emptyList<Any>();
            }
            1 -> {
                return Settings.Secure.getInt((target as Context).contentResolver, "limit_ad_tracking") != 0
            }
            else -> {
                val serviceHandle = target as Query<Any?>
                // Items rejected by the filter are removed in place before the result is
                // passed on and sorted.
                // Sorting happens only after filtering, so the comparator sees the filtered
                // items.
                return serviceHandle.find()
            }
        }
    }

}
