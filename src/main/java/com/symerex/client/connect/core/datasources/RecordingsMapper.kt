package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording

class RecordingsMapper<T, R>(val owner: BaseRecordingDataSource) :
    io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(t: Any): Any {
        val recordings = t as List<Recording>
        val cursor = owner.recordingCursor
        // Updates paging from the cursor before converting, so no cursor means no more pages.
        owner.hasMore = cursor?.hasMore() ?: false
        return RecordingManager.recordingsToContent(recordings)
    }
}
