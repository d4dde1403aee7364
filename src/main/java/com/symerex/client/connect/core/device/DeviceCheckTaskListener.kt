/*
 * Passes a sequencer task's outcome to the device check callback held by DeviceManagerHelper.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.sequencer.task.SequencerTask

internal class DeviceCheckTaskListener(private val deviceManagerHelper: DeviceManagerHelper)
  :SequencerTask.Callback {
  override fun onCompleted() {
    deviceManagerHelper.deviceCheckCallback.onSuccess()
  }

  /**
   * The error reaches the failure callback unchanged.
   */
  override fun onError(ex: Throwable) {
    deviceManagerHelper.deviceCheckCallback.onFailure( ex)
  }
}
