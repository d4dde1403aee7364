/*
 * Adapts StreamSessionManager listener events to the coroutine suspended in
 * SessionPlaybackAuthorizer, resuming it with an AcquiredSession on success or a PlaybackException
 * on error.
 */
package com.symerex.client.connect.core.media.session.authorization

import android.support.v4.media.session.MediaControllerCompat
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.media.streammanager.StreamSessionListener
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class StreamSessionCallback(
    private val continuation: Continuation<AcquiredSession>,
    private val streamManagerRef: () -> StreamSessionManager,
    mediaSessionController: MediaControllerCompat
) : StreamSessionListener {
    /**
     * Converts the controller's millisecond position to whole seconds, so 12500 becomes 12, and
     * reports -1 when there is no playback state.
     */
    override val mediaTime: () -> Long = {
        mediaSessionController.playbackState?.let { it.position / 1000 } ?: -1L
    }

    override fun onSessionAcquired(sessionId: String?) {
        EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "Stream manager session acquired")
        // A continuation can be resumed once only, so a second acquisition or error callback would
        // throw IllegalStateException.
        continuation.resume(
            AcquiredSession(
                streamManagerRef(),
                sessionId
            )
        )
    }

    override fun onError(errorMessage: String, resp: String, mError: Long) {
        continuation.resumeWithException(
            PlaybackException(errorMessage, mError, resp)
        )
    }
}
