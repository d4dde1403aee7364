/*
 * Fetches the client configuration when the network is available, then applies the session-length
 * and single-pass settings from it; offline, the config already held is used as is. Completion
 * goes through applySessionConfig in both cases, while a fetch failure is logged and reported
 * through taskError instead.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

/**
 * This class loads the client configuration.
 */
class LoadClientConfigTask(
    context: Context,
    val mClientConfig: ClientConfig
) : SequencerTask(context) {

    val TAG = LoadClientConfigTask::class.java.simpleName

    /**
     * Reads the session length for this device type (TV or mobile key) and stores it under the
     * same key in app preferences. It copies the single-pass flag into the auth settings, then
     * reports the task complete.
     */
    fun applySessionConfig() {
        val sessionConfigKey =
            if (AppManager.isTv()) {
                "tv_session_length_minutes"
            } else {
                "mobile_session_length_minutes"
            }
        val sessionConfigMinutes = mClientConfig.getInt(sessionConfigKey)
        //set new setting to the preference
        val newSessionConfigKey =
            if (AppManager.isTv()) {
                "tv_session_length_minutes"
            } else {
                "mobile_session_length_minutes"
            }
        AppPreferences.getInstance().prefsEditor.putInt(
            newSessionConfigKey,
            sessionConfigMinutes
        ).commit()

        // apply single pass config
        AppManager.component.authController.authSettings.singlePass =
            mClientConfig.getBoolean("support_single_pass_auth")

        taskComplete()

        // Only an explicit true from the service accessor's client config turns on the 5.2 API;
        // null or false turns it off.
        AppManager.mainController.getRestUrl().setUses52Api(
            ServiceAccessor.getClientConfig()
                .getBoolean("use_vidless_thumbnail_api_v5_2") == true
        )
    }

    override fun execute() {
        if (AppManager.component.networkManager.isNetworkAvailable()) {
            val callback: ClientConfig.ConfigCallback = object : ClientConfig.ConfigCallback {
                override fun onCompleted() {
                    EventHub.getInstance().debug(TAG, "LoadClientConfig: taskComplete")
                    applySessionConfig()
                }

                override fun onError(error: Throwable) {
                    EventHub.getInstance().error(
                        "Startup Sequence",
                        "Failed to load Client Config $error "
                    )
                    taskError(error)
                }
            }
            mClientConfig.initialize(context, callback)
        } else {
            // Offline the stored client config is applied as is; applySessionConfig reports
            // completion once.
            applySessionConfig()
        }
    }

    /**
     * Never reports itself done in advance, so completion comes only from the callbacks above.
     */
    override fun isCompleted(): Boolean {
        return false
    }
}
