package com.symerex.client.connect.core.device

import com.symerex.client.rest.data.device.DeviceStatus

/**
 * Receives the result of a device status check.
 */
interface DeviceStatusCallback {
  fun onStatusReceived(deviceStatus: DeviceStatus)
  fun onFailure(throwable: Throwable)
}
