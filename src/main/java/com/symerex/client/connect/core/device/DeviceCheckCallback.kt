package com.symerex.client.connect.core.device

/**
 * Told once when a device check (registration or status check) has finished.
 */
interface DeviceCheckCallback {
    fun onSuccess()
    fun onFailure(ex: Throwable)
}
