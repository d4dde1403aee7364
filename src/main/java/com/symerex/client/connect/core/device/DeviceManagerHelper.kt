package com.symerex.client.connect.core.device

import android.app.Dialog
import android.content.Context
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.sequencer.tasks.DeviceStatusCheck
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.device.DeviceStatus

/**
 * Runs the device registration and status checks for DeviceCheckTask and reports their end to
 * the current [deviceCheckCallback].
 */
class DeviceManagerHelper(
    val deviceManager: DeviceManager,
    val loginController: LoginController,
    val clientConfig: ClientConfig,
    val storage: AppPreferences,
    val appContext: Context,
    val appLifecycle: AppLifecycle
) : DevicePollingCallbacks {

    /** DeviceCheckTask branches on the ordinals. */
    enum class FlowType { POLLING, REGISTRATION }

    /**
     * LOGIN and LAUNCH pick the check DeviceCheckTask runs (by ordinal); SKIP, ERROR and SIGN_OUT
     * tell DeviceRegistration what to do once registration succeeded.
     */
    enum class SequenceType { LOGIN, LAUNCH, SKIP, ERROR, SIGN_OUT }

    var pendingDialog: Dialog? = null
    lateinit var deviceCheckCallback: DeviceCheckCallback
    var sequenceType: SequenceType = SequenceType.LOGIN

    /** The polling flow's poller: it retries a failed registration, and checks the status once one succeeds. */
    internal val poller by lazy { DeviceStatePoller(clientConfig).also { it.devicePollingCallback = this } }

    /** Registration is polled when the client config gives a registration poll interval. */
    val flowType: FlowType
        get() = if (clientConfig.hasKey("device_register_poll_interval") &&
            clientConfig.getInt("device_register_poll_interval") > 0) FlowType.POLLING else FlowType.REGISTRATION

    /** Ends the device check with the result of a launch-sequence registration. */
    val launchListener: SequencerTask.Callback = DeviceCheckTaskListener(this)

    /** A received status ends the device check successfully. */
    val statusListener: DeviceStatusCallback = object : DeviceStatusCallback {
        override fun onStatusReceived(deviceStatus: DeviceStatus) {
            deviceCheckCallback.onSuccess()
        }

        override fun onFailure(throwable: Throwable) {
            deviceCheckCallback.onFailure(throwable)
        }
    }

    /** True when the device counts as registered, so no device check is needed. */
    fun isDeviceReady(): Boolean = deviceManager.registeredProvider()

    fun runRegistration(key: String?, callback: DeviceRegistrationCallback?, listener: SequencerTask.Callback?) {
        val task = DeviceRegistration(this, deviceManager, loginController, sequenceType, flowType, callback, key, appContext)
        task.setListener(listener ?: callback)
        task.execute()
    }

    override fun onRegistrationPoll() = runRegistration(null, DeviceRegistrationCallback(this), null)

    override fun onStatusCheckPoll() = DeviceStatusCheck(deviceManager, statusListener, appContext).execute()

    fun registerDevice() {
        runRegistration(null, null, DeviceCheckTaskListener(this))
    }
}
