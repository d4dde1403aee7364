/*
 * Hides the navigator's UI only when a recording state change reports success; failures and
 * contentState are ignored.
 */
package com.symerex.client.connect.tv.deeplink

import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.tv.FragmentNavigator

class DeeplinkRecordingCallback(private val handler: TVDeeplinkActionHandler) : RecordingListener {
  override fun onRecordingStateChanged(contentState: Int, successFlag: Boolean) {
    if (successFlag) {
      (handler.mUIFragmentInterface as FragmentNavigator).hideUI()
    }
  }
}
