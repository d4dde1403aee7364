/*
 * Handed to logUserOut as a function; invoking it reports success to the helper's device check
 * callback.
 */
package com.symerex.client.connect.core.device

internal class DeviceManagerHelperLogoutCallback(deviceManagerHelper: DeviceManagerHelper) :
  () -> Unit {
  private val helper=deviceManagerHelper

  override fun invoke(){
    helper.deviceCheckCallback.onSuccess()
  }
}
