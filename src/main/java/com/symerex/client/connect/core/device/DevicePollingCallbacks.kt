package com.symerex.client.connect.core.device

/**
 * Receives each tick of the device registration and device status polls.
 */
interface DevicePollingCallbacks {
    fun onRegistrationPoll()

    fun onStatusCheckPoll()
}
