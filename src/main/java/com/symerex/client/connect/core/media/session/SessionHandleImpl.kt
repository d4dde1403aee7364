/*
 * Closes a media session. The released flag makes teardown run only on the first close, while
 * removal from the factory's list and listener notification run on every call.
 */
package com.symerex.client.connect.core.media.session

import app.session.MediaSession
import com.symerex.client.connect.core.log.EventHub

class SessionHandleImpl(override val session: MediaSession) : MediaSessionFactory.SessionHandle {

    override fun close() {
        val s = session

        if (!s.released) {
            s.released = true

            val blackoutChecker = s.blackoutController
            blackoutChecker.stopBlackoutCheck()
            s.mediaController.unregisterCallback(blackoutChecker.timerCallback)

            if (s.authSubscription != null) {
                s.authSubscription?.unsubscribe()
                s.authSubscription = null
            }
            if (s.player != null) {
                // Stopping the player is not awaited: the completable is subscribed with no result
                // or error handling.
                s.createStopCompletable(s.player!!).subscribe()
            }

            s.listeners.clear()

            val compat = s.mediaSession
            compat.release()
            compat.setCallback(null, null)
            s.blackoutSource = null

            // Forcing STOPPED last sets the state that PlaybackStateListener waits for before
            // completing.
            s.stateMachine.setStateInternal(State.STOPPED, true)
        }
        MediaSessionFactory.sessions.remove(s)

        EventHub.getInstance().debug("MediaSessionFactory", "session $s removed, type ${s.sessionType}. Now size= ${MediaSessionFactory.sessions.size}")

        // Listeners are told of removal on each close, including repeated ones.
        for (listener in MediaSessionFactory.sessionListeners) {
            listener.onSessionRemoved(s)
        }
    }
}
