package com.symerex.client.connect.core.media.session.authorization

import com.symerex.client.connect.core.media.streammanager.StreamSessionManager

/**
 * The stream session acquired for a playback: its manager and id, both null when playback runs
 * without a stream session.
 */
data class AcquiredSession(val streamManager: StreamSessionManager?, val sessionId: String?)
