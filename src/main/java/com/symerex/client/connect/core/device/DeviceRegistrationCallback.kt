package com.symerex.client.connect.core.device

/**
 * Passes the outcome of a polling-flow registration on to the helper's current device check.
 */
class DeviceRegistrationCallback(private val helper: DeviceManagerHelper) {

    fun onSuccess(registrationData: Any?) {
        helper.deviceCheckCallback.onSuccess()
    }

    fun onFailure(ex: Throwable) {
        helper.deviceCheckCallback.onFailure(ex)
    }
}
