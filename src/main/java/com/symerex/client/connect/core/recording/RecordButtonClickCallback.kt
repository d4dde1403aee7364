/*
 * RecordingListener wrapper that makes the button clickable again on every state change. It
 * rebinds the button through bindWithState only when the change is enabled and confirmRequired is
 * true, then forwards the change to next if present.
 */
package com.symerex.client.connect.core.recording

import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

class RecordButtonClickCallback(val button: Button,
		val confirmRequired: Boolean, val binder: RecordingButtonBinder, val contentData: ContentData, val
		position: Int, val next: RecordingListener?) : RecordingListener {

	override fun onRecordingStateChanged(action: Int, isEnabled: Boolean) {
		button.isClickable = true
		if (isEnabled && confirmRequired) {
			binder.bindWithState(button, contentData, position, next)
		}
		if (next != null) {
			next.onRecordingStateChanged(action, isEnabled)
		}
	}
}
