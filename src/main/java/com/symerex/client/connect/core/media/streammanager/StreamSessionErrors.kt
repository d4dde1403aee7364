/*
 * Logs a session error under the manager's tag, then forwards its message, details and code
 * unchanged to the listener's onError.
 */
package com.symerex.client.connect.core.media.streammanager

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.streammanager.StreamSession.StreamSessionStatus

private const val TAG: String = "StreamSessionManager"

internal fun StreamSessionListener.notifyError(error: StreamSessionStatus.ErrorStatus) {
    EventHub.getInstance().error(TAG, "Notifying error ${error.code}, ${error.message}")
    onError(error.message, error.details, error.code)
}
