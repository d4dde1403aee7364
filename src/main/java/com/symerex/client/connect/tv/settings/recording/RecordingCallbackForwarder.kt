package com.symerex.client.connect.tv.settings.recording

import com.symerex.client.connect.core.recording.RecordingListener

/**
 * Listener that clears the handler's in-progress flag and forwards the callback to the wrapped listener, if any
 */
class RecordingCallbackForwarder(
    val handler: TVRemoteRecordingActionHandler, val delegate: RecordingListener?
) : RecordingListener {
    override fun onRecordingStateChanged(state: Int, error: Boolean) {
        // The flag is cleared before forwarding, so the handler is free again even when there is
        // no delegate or the delegate throws.
        handler.inProgress = false
        delegate?.onRecordingStateChanged(state, error)
    }
}
