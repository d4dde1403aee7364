/*
 * A completion action whose behavior depends on kind, with four untyped slots cast differently per
 * kind. Kind 0 serves as the completion step of RecordingSeriesSource.emitFiltered: it refreshes
 * hasNext, then either pulls another cursor page or completes the subscriber. Other kinds refresh
 * the current-content record in EventHub and log a recording action. A slot holding the wrong type
 * throws ClassCastException.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.ProgramData

class DeferredAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int
) : io.reactivex.rxjava3.functions.Action {

    override fun run() {
        when (kind) {
            // kind 0 continues paging the filtered recordings, any other kind reports a recording action
            0 -> {
                val owner = first as RecordingSeriesSource
                val filteredList = second as MutableList<ContentData>
                val subscriber = third as io.reactivex.rxjava3.core.ObservableEmitter<ContentData>
                val data = fourth as RecordingRequestData
                // With no cursor, hasNext becomes false.
                owner.hasNext = owner.recordingCursor?.hasMore() ?: false
                // Example: with pageSize 10 and 4 items collected after filtering, another cursor
                // page is read and filtered into the same list. A null cursor also recurses, and
                // emitFiltered then completes because the next page is empty.
                if (filteredList.size < owner.pageSize) {
                    val cursor = owner.recordingCursor
                    if (cursor == null || cursor.hasMore()) {
                        RecordingSeriesSource.emitFiltered(owner, data, subscriber, filteredList)
                        return
                    }
                }
                // Reached once the list holds at least pageSize items or the cursor has nothing
                // more.
                subscriber.onComplete()
            }
            else -> {
                val rawData = first as String?
                val data = second as ProgramData
                val contentId = third as String?
                val action = fourth as String
                EventHub.getInstance().currentContent.update(
                    rawData,
                    false,
                    "",
                    data.shared_ref_id,
                    contentId,
                    data.channel_id
                )
                RecordingManager.logRecordingAction(action)
            }
        }
    }

}
