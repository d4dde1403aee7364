package com.symerex.client.connect.tv.settings.recording

import com.symerex.client.connect.core.recording.RecordingListener

/**
 * Forwards the result of a record-key action and releases the handler, so the next record key
 * press can start a new resolve.
 */
class RemoteRecordingListener(
    private val handler: TVRemoteRecordingActionHandler,
    private val callback: RecordingListener?
) : RecordingListener {
    override fun onRecordingStateChanged(i: Int, z: Boolean) {
        handler.dispose()
        callback?.onRecordingStateChanged(i, z)
    }
}
