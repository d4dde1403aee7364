/*
 * Waits for a media session to reach STOPPED. Registered as a controller callback, it checks the
 * session's own state machine on each playback change and completes the given emitter once.
 */
package com.symerex.client.connect.core.media.session

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import app.session.MediaSession
import com.symerex.client.connect.core.log.EventHub
import rx.CompletableEmitter

class PlaybackStateListener(private val session: MediaSession, private val subscriber: CompletableEmitter?) : MediaControllerCompat.Callback() {
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        EventHub.getInstance()
            .debug(
                "MediaSessionFactory",
                "playback state changed, android session state == {}, internal session state == {}",
                state?.state,
                session.stateMachine.state.name
            )
        // Completion follows the internal state machine, not the Android playback state. The
        // callback unregisters before calling onCompleted, so later playback changes cannot
        // complete the emitter again.
        if (session.stateMachine.state == State.STOPPED) {
            EventHub.getInstance().debug("MediaSessionFactory", "session in stopped state, call onCompleted")
            session.mediaController.unregisterCallback(this)
            subscriber!!.onCompleted()
        }
    }
}
