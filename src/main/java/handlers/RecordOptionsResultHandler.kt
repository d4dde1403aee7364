package handlers

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingListener

/**
 * Kind 8: the answer of the record options alert. -1 records the whole series, -3 the single
 * episode; any other button reports the action as cancelled.
 */
class RecordOptionsResultHandler(
    val kind: Int,
    private val handler: RecordingActionHandler,
    private val callback: RecordingListener?
) {
    fun onResult(data: ContentData, which: Int) {
        val listener = callback
        if (listener == null || which != -1 && which != -3) {
            RecordingActionHandler.notifyCancelled(callback)
            return
        }
        if (which == -1) handler.recordSeries(data, listener) else handler.scheduleRecording(data, listener)
    }
}
