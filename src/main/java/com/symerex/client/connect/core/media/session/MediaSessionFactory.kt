package com.symerex.client.connect.core.media.session

import android.app.Activity
import android.support.v4.media.session.MediaSessionCompat
import android.widget.FrameLayout

import app.session.MediaSession
import com.symerex.client.connect.core.device.SessionCleanupTask
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.media.constants.MediaSessionType
import app.session.SessionStartAction
import rx.Completable
import rx.Observable
import rx.internal.operators.OnSubscribeFromIterable
import rx.internal.operators.CompletableFromEmitter
import rx.android.schedulers.AndroidSchedulers

/**
 * The session registry is process-wide. Its lists are plain ArrayLists and are not synchronized.
 */
object MediaSessionFactory {
    @JvmField
    val sessions: ArrayList<MediaSession> = ArrayList()
    @JvmField
    val sessionListeners: ArrayList<SessionListener> = ArrayList()

    interface SessionHandle {
        val session: MediaSession
        /**
         * Close internal session
         *
         * NOTE: This could be called more than once
         */
        fun close()
    }

    interface SessionListener {
        fun onSessionAdded(sessionHandle: MediaSession)
        fun onSessionRemoved(sessionHandle: MediaSession)
    }

    /**
     * Create a local session and notify the registered listeners.
     *
     * @param activity an activity which is used for session initialization.
     *
     * @param videoViewContainer a video view container where the video is going to be played.
     *
     * @param tracker an optional id passed to the session.
     *
     * @param sessionType the type of the session.
     *
     * @return an instance of [SessionHandleImpl], which is used to close the internal session whenever we donot want the session
     */
    fun createSession(
        activity: Activity, videoViewContainer: FrameLayout, tracker: String?, sessionType: MediaSessionType
    ): SessionHandleImpl {
        // Every created session is registered before the listeners are told, so listeners can find
        // it through findSession.
        val m = MediaSession(activity, videoViewContainer, tracker!!, sessionType, null)
        sessions.add(m)
        // Listeners run inside createSession. Adding or removing a listener during this loop
        // throws ConcurrentModificationException.
        for (listener in sessionListeners) {
            listener.onSessionAdded(m)
        }
        return SessionHandleImpl(m)
    }

    /**
     * Look for a local session using the [android.support.v4.media.session.MediaSessionCompat.Token].
     *
     * @param token, token of the session.
     * @return a local session if exist, otherwise <tt>null</tt>
     */
    fun findSession(token: MediaSessionCompat.Token): MediaSession? {
        // This iterates over a snapshot, so closing a session while searching cannot break the
        // loop.
        val sessions = ArrayList(sessions)
        for (session in sessions) {
            if (session.mediaSession.sessionToken == token) {
                return session
            }
        }
        return null
    }

    fun stopAllSessions(): Completable {
        // The cleanup task finishes before any session is restarted.
        val cleanupStep1 = SessionCleanupTask(1)
        val cleanupStep2 = rx.Completable.fromAction(cleanupStep1)
        // This snapshot is taken when stopAllSessions is called, not when the Completable is
        // subscribed.
        val activeSessions = ArrayList(sessions)
        return cleanupStep2
            .andThen(
                Observable.create(
                    OnSubscribeFromIterable(activeSessions)
                )
            )
            .flatMapCompletable { session ->
                session.blackoutController.stopBlackoutCheck()
                // This is reset before each session's start action runs.
                SessionManager.getInstance().forceNewSession = false
                // Each session restarts through its start action, with the blackout check stopped
                // first. Completion is delivered on the main thread.
                Completable.create(
                    CompletableFromEmitter(SessionStartAction(session))
                )
            }
            .toCompletable()
            .observeOn(AndroidSchedulers.mainThread())
    }
}
