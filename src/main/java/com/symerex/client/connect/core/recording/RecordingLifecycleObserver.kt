/*
 * Pauses and resumes recording refresh work as the app moves between background and foreground,
 * keeping its state on the shared RefreshPolicyHandler. On foreground it resubscribes the
 * handler's listener to recording changes. When the user is logged in, it also force-fetches
 * series recordings, resumes the pending episode loaders and starts polling. On background, when
 * logged in, it disposes those subscriptions and pauses the same loaders. Both callbacks end by
 * saving the current session id, which the next foreground compares against.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.lifecycle.LifecycleListener
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.CompletionTask
import com.symerex.client.connect.core.login.LoginStatus
import io.reactivex.rxjava3.internal.disposables.DisposableHelper

class RecordingLifecycleObserver(@JvmField val policyHandler: RefreshPolicyHandler) :
    LifecycleListener {
    override fun onForeground(isLaunch: Boolean, isWarm: Boolean) {
        // Disposing the old subscription first means repeated foregrounds leave only one
        // recordingChanges subscription active.
        policyHandler.subscription?.dispose()
        val recordingManager = policyHandler.recordingManager
        policyHandler.subscription =
            RecordingManager.recordingChanges.subscribe(policyHandler.refreshListener)
        if (policyHandler.loginController.loginStatus === LoginStatus.LoggedIn) {
            // refreshing is true only when the session id differs from the one saved by the
            // previous callback.
            policyHandler.refreshing =
                policyHandler.lifecycleManager.getSessionId() != policyHandler.sessionId
            EventHub.getInstance().debug(
                "RecordingsRefreshPolicyHandler",
                "app foregrounded, resume recording loader"
            )
            // The previous fetch is disposed so that two forced refreshes never run at once.
            policyHandler.pollingObserver?.dispose()
            policyHandler.pollingObserver = recordingManager.fetchSeriesRecordings(
                forceRefresh = true
            ).subscribe(CompletionTask(3), RecordingUsageLoader.recordingsLoader)
            if (RecordingManager.episodeSyncPending) {
                if (RecordingManager.episodeSyncPending) {
                    RecordingManager.programLoader.resume()
                }
                val loader = RecordingManager.scheduledEpisodeLoader
                if (loader.loading) {
                    val batchSubject = loader.batchSubject
                    // Background set completed to pause the batch. Here the flag is cleared and
                    // one more item is requested, so the episode load carries on from where it
                    // stopped.
                    if (batchSubject != null && batchSubject.completed) {
                        batchSubject.completed = false
                        batchSubject.requestNext(1L)
                    }
                }
            }
            policyHandler.startPolling()
        }
        policyHandler.sessionId = policyHandler.lifecycleManager.getSessionId()
    }

    override fun onBackground(isWarm: Boolean) {
        if (policyHandler.loginController.loginStatus === LoginStatus.LoggedIn) {
            EventHub.getInstance().debug(
                "RecordingsRefreshPolicyHandler",
                "app backgrounded, pause recording loader"
            )
            policyHandler.subscription?.dispose()
            policyHandler.pollingObserver?.dispose()
            if (RecordingManager.episodeSyncPending) {
                if (RecordingManager.episodeSyncPending) {
                    RecordingManager.programLoader.pause()
                }
                val loader = RecordingManager.scheduledEpisodeLoader
                if (loader.loading) {
                    // Setting completed marks the batch as paused, which is the condition
                    // onForeground checks before requesting the next item.
                    loader.batchSubject?.completed = true
                }
            }
            policyHandler.pollingSubscription?.dispose()
        }
        policyHandler.sessionId = policyHandler.lifecycleManager.getSessionId()
    }
}
