package com.symerex.client.connect.core

import com.symerex.client.connect.core.lifecycle.SessionManager
import io.reactivex.rxjava3.core.Completable

/** Ends the client session at logout. */
object ClientSessionCleanup {
    /** Drops the session id and its data, so the next request (of the next user) starts a new session. */
    @JvmStatic
    fun cleanupCompletable(): Completable = Completable.fromAction {
        val sessions = SessionManager.getInstance()
        sessions.sessionId = null
        sessions.sessionData.clear()
    }
}
