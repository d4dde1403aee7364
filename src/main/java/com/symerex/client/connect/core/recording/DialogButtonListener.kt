/*
 * Runs the given callback when the positive button (-1) of a BaseAlertDialog is clicked, whatever
 * value type holds; any other button does nothing.
 */
package com.symerex.client.connect.core.recording

import app.dialog.BaseAlertDialog

class DialogButtonListener(val callback: io.reactivex.rxjava3.functions.Action, val type: Int) : BaseAlertDialog.ButtonClickListener {

	// -1 is the positive button
	override fun onButtonClick(buttonType: Int) {
		when (type) {
			0 -> if (buttonType == -1) callback.run()
			else -> if (buttonType == -1) callback.run()
		}
	}
}
