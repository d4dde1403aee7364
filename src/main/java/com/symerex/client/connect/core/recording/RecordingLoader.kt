/*
 * Implements RecordingController with fixed results: no recording, a single empty update, a load
 * that completes at once, and the state "not_started". Each of these entry points first runs
 * detectLoginStatusChange, which reports an illegal state on the first call and on each login
 * change.
 */
package com.symerex.client.connect.core.recording

import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording

class RecordingLoader : RecordingController {

    @Throws(IllegalStateException::class)
    override fun fetchRecording(programId: String): Single<Optional<Recording>> {
        detectLoginStatusChange()

        // stub result
        return Single.just(Optional.None)
    }

    @Throws(IllegalStateException::class)
    override fun observeState(): Observable<SeriesRecordingUpdate> {
        detectLoginStatusChange()

        // stub result
        return Observable.just(
                SeriesRecordingUpdate(
                        emptyList(),
                        emptyList()
                )
        )
    }

    @Throws(IllegalStateException::class)
    override fun startProgressiveLoad(): Completable {
        detectLoginStatusChange()

        // stub result
        return io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
    }

    override val state: String
        get() {
            detectLoginStatusChange()
            // stub result
            return "not_started"
        }

    override fun pause() {
        // no-op
    }

    override fun resume() {
        // no-op
    }

    companion object {
        /**
         * Kept in the companion, so the last seen status is shared by every RecordingLoader
         * instance rather than tracked per loader.
         */
        var lastLoginStatus: LoginStatus? = null

        @Throws(IllegalStateException::class)
        private fun detectLoginStatusChange() {
            val loginStatus = (AppManager.getDependencyProvider() as ConnectComponentImpl).loginController.loginStatus
            // Example: the first call sees null and reports; a later call with the same status A
            // stays quiet; a change from status A to B reports again and remembers B.
            if (lastLoginStatus == null || loginStatus != lastLoginStatus) {
                lastLoginStatus = loginStatus
                // lastLoginStatus is updated before this call, so even if it throws, the next call
                // with the same status does not report again.
                ClientUtils.reportIllegalState("RecordingLoader not initialized.")
            }
        }
    }
}
