/*
 * On any button click, reports cancellation to the given RecordingListener through
 * RecordingActionHandler.notifyCancelled, whichever button was pressed.
 */
package com.symerex.client.connect.core.recording

import app.dialog.BaseAlertDialog

class RecordActionConfirmListener(
		val owner: RecordingActionHandler,
		val recordActionCallback: RecordingListener
) : BaseAlertDialog.ButtonClickListener {

	override fun onButtonClick(buttonType: Int) {
		RecordingActionHandler.notifyCancelled(recordActionCallback)
	}
}
