package com.symerex.client.connect.core.media.streammanager

/**
 * Receives the token of acquired sessions and session errors, and supplies the current media
 * time used for heartbeats and releases.
 */
interface StreamSessionListener {
    /**
     * Token is null when the sessions provide none or were already acquired.
     */
    fun onSessionAcquired(token: String?)

    fun onError(
        errorInfoMessage: String,
        errorDetails: String,
        errorCode: Long,
    )

    /**
     * Supplier called whenever a heartbeat or release needs the current playback position.
     */
    val mediaTime: () -> Long
}
