package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * Passes the outcome of a polling-flow registration on to the helper's current device check; a failed one is
 * retried on the helper's poller until one succeeds.
 */
class DeviceRegistrationCallback(private val helper: DeviceManagerHelper) : SequencerTask.Callback {
    private var failed = false

    fun onSuccess(registrationData: Any?) {
        helper.poller.registrationSubscription?.unsubscribe()
        helper.poller.startDeviceStatusCheckPolling()
        helper.deviceCheckCallback.onSuccess()
    }

    fun onFailure(ex: Throwable) {
        failed = true
        if (helper.poller.registrationSubscription?.isUnsubscribed != false)
            helper.poller.startDeviceRegistrationPolling(helper.poller.registerPollInterval, -1)
        // DeviceRegistration completes after a polling failure: the device check goes on while the poller retries.
        helper.deviceCheckCallback.onSuccess()
    }

    /** DeviceRegistration completes after telling [onFailure] too; only a completion without one is a success. */
    override fun onCompleted() {
        if (!failed) onSuccess(DeviceManager.registerResponse)
    }

    override fun onError(ex: Throwable) = helper.deviceCheckCallback.onFailure(ex)
}
