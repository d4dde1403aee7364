/*
 * RecordingListener wrapper that, when a state change reports enabled, rebinds the button's
 * selection state through the binder. It then forwards every change, enabled or not, to next if
 * present.
 */
package com.symerex.client.connect.core.recording

import android.widget.Button
import com.symerex.client.connect.core.datasources.ContentData

class RecordButtonCallback(val position: Int, val button: Button, val contentData: ContentData,
		val next: RecordingListener?, val binder: RecordingButtonBinder) : RecordingListener {

	override fun onRecordingStateChanged(action: Int, isEnabled: Boolean) {
		if (isEnabled) {
			binder.bindSelectionState(button, contentData, position, next)
		}
		if (next != null) {
			next.onRecordingStateChanged(action, isEnabled)
		}
	}
}
