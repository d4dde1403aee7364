package com.symerex.client.connect.mobile.playback

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers
import java.util.Collections

/**
 * A device's media session service hands the metadata a session publishes to every controller of its token, and a
 * controller's transport controls to the session's callback; under Robolectric both go nowhere (its controllers answer
 * only what a test sets). This session keeps what it publishes and its callback by token; [ShadowSessionMediaController]
 * and [ShadowSessionTransportControls] reach them, as the service does.
 */
@Implements(MediaSession::class)
class ShadowPublishingMediaSession : ShadowMediaSession() {
    @RealObject
    lateinit var session: MediaSession

    @Implementation
    fun setMetadata(metadata: MediaMetadata?) {
        published[session.sessionToken] = metadata
    }

    @Implementation
    fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        callbacks[session.sessionToken] = Pair(callback, handler ?: Handler(Looper.getMainLooper()))
    }

    companion object {
        val published: MutableMap<MediaSession.Token, MediaMetadata?> = Collections.synchronizedMap(HashMap())
        val callbacks: MutableMap<MediaSession.Token, Pair<MediaSession.Callback?, Handler>> = Collections.synchronizedMap(HashMap())
    }
}

/** A controller that answers its session's published metadata (see [ShadowPublishingMediaSession]). */
@Implements(MediaController::class)
class ShadowSessionMediaController : ShadowMediaController() {
    @RealObject
    lateinit var controller: MediaController

    @Implementation
    override fun getMetadata(): MediaMetadata? = super.getMetadata() ?: ShadowPublishingMediaSession.published[controller.sessionToken]
}

/** Transport controls that reach their session's callback on its handler (see [ShadowPublishingMediaSession]). */
@Implements(MediaController.TransportControls::class)
class ShadowSessionTransportControls {
    @RealObject
    lateinit var controls: MediaController.TransportControls

    private fun send(action: (MediaSession.Callback) -> Unit) {
        val controller = ReflectionHelpers.getField<MediaController>(controls, "this$0")
        val (callback, handler) = ShadowPublishingMediaSession.callbacks[controller.sessionToken] ?: return
        handler.post { callback?.let(action) }
    }

    @Implementation
    fun play() = send { it.onPlay() }

    @Implementation
    fun pause() = send { it.onPause() }

    @Implementation
    fun stop() = send { it.onStop() }

    @Implementation
    fun seekTo(pos: Long) = send { it.onSeekTo(pos) }

    @Implementation
    fun sendCustomAction(action: String, args: android.os.Bundle?) = send { it.onCustomAction(action, args ?: android.os.Bundle()) }
}
