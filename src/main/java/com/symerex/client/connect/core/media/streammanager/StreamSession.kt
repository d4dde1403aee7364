/*
 * Defines the operations the manager drives for one session: acquire, then repeated heartbeats
 * spaced by heartbeatInterval, then release. Each call takes the stream's MediaParams, and
 * heartbeat and release also take a media time.
 */
package com.symerex.client.connect.core.media.streammanager

import media.MediaParams

/**
 * Includes method calls for the acquisition, timed updates, and release of sessions.
 */
interface StreamSession {
    fun acquire(context: MediaParams): StreamSessionStatus

    fun heartbeatInterval(): Long

    fun heartbeat(
        context: MediaParams,
        mediaTime: Long
    ): StreamSessionStatus

    fun release(
        context: MediaParams,
        mediaTimeAtRelease: Long
    )

    /**
     * SuccessStatus may carry a null token. The ErrorStatus fields are passed unchanged to the
     * listener's onError.
     */
    sealed class StreamSessionStatus {
        class SuccessStatus(
            val token: String?
        ) : StreamSessionStatus()

        class ErrorStatus(
            val message: String,
            val details: String,
            val code: Long
        ) : StreamSessionStatus()
    }
}
