/*
 * Callable that, for kind 0, fetches the next page from a BaseRecordingDataSource's recording
 * cursor, and for any other kind runs a PropertyQuery's findStrings.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Recording
import io.objectbox.query.PropertyQuery
import java.util.concurrent.Callable

class RecordingListCallable(@JvmField val mSource: Any?, @JvmField val mKind: Int) : Callable<Any?> {
  override fun call(): Any? {
    when (mKind) {
      0 -> {
        val source = mSource as BaseRecordingDataSource
        val cursor = source.recordingCursor
        if (cursor != null) {
          val nextPage = cursor.next()
          if (nextPage != null) {
            return nextPage
          }
        }

        // A missing cursor and an exhausted one both yield an empty list, not null.
        return emptyList<Recording>()
      }
      else -> {
        val query = mSource as PropertyQuery
        return query.findStrings()
      }
    }
  }
}
