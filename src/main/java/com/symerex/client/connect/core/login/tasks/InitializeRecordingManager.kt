/*
 * Initializes the recording manager with its guide, auth, storage, aggregator, profile, vending
 * and preference dependencies, then starts a recordings refresh if a profile is active. The
 * refresh runs on the IO scheduler and only logs its outcome. The task completes right after
 * subscribing rather than waiting for the refresh. Without an active profile id the task ends with
 * an error.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import app.connect.component.ConnectComponentImpl
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.RefreshPolicyHandler
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * A startup task to init RecordingManager.
 */
class InitializeRecordingManager(
    private val recordingManager: RecordingManager,
    private val authController: AuthController,
    private val profileManager: ProfileManager,
    private val recordingsRefreshPolicyHandler: RefreshPolicyHandler,
    private val sharedPrefsManager: AppPreferences,
    context: Context
) : SequencerTask(context) {

    override fun execute() {
        val appDependencies = AppManager.getAppDependencies() as ConnectComponentImpl
        recordingManager.init(
            AppManager.getMainController().getGuideApi(),
            authController,
            appDependencies.getRecordingsStorage(),
            com.symerex.client.connect.core.ServiceAccessor.getClientConfig().getBoolean("use_recording_endpoint_v5_3"),
            appDependencies.getMobiRestConnector().getNewService(AggregatorAPI::class.java),
            appDependencies.getProfileManager(),
            VendingManager.getInstance(),
            sharedPrefsManager)
        val activeProfileId = profileManager.activeProfileId
        // A null or empty id fails this check, so in that case the task errors after init has
        // already run.
        if (StringUtils.isNotEmpty(activeProfileId)) {
            EventHub.getInstance().info(TAG, "refreshing recordings")
            // Called with the launch_sequence label and true. The returned subscription is not
            // kept, so the refresh cannot be disposed from here.
            recordingsRefreshPolicyHandler.refreshRecordings("launch_sequence", true)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    EventHub.getInstance().info(TAG, "Recordings refreshed!")
                }) { throwable: Throwable ->
                    EventHub.getInstance().error(TAG, "Error refreshing recordings: $throwable")
                    EventHub.getInstance().error(TAG, DeviceUtils.stackTraceOf(throwable))
                }
            // Reached right after subscribing, before the refresh has finished, so later tasks
            // cannot assume recordings are loaded.
            taskComplete()
        } else {
            taskError(Throwable("Error initializing recording manager - invalid profile id"))
        }
    }

    /**
     * True when recordings are disabled or the manager is already initialized; for example, with
     * recordings off it is true whether or not init ever ran.
     */
    override fun isCompleted(): Boolean = !FeatureFlags.enableRecordings || RecordingManager.initialized

    companion object {
        private const val TAG = "InitializeRecordingManagerTask"

        /** Logs that the launch refresh of recordings finished. */
        @JvmStatic
        fun logRecordingsRefreshed() {
            EventHub.getInstance().info(TAG, "Recordings refreshed!")
        }
    }
}
