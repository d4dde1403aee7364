/*
 * Rx Action that builds a postroll-extension message from the owner's strings and shows it as a
 * toast in the owner's context.
 */
package com.symerex.client.connect.core.recording

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap

class ExtendPostrollToast(val extensionMinutes: Int, val owner: RecordingActionHandler) : io.reactivex.rxjava3.functions.Action {

	override fun run() {
		val text: String
		// Integer division truncates, so 59 minutes gives 0 hours and the zero message, while 150
		// minutes gives 2 as the EXTENSION_VALUE replacement.
		val extensionHours = extensionMinutes / 60
		val strings = owner.strings
		if (extensionHours == 0) {
			text = strings.getResolvedString(R.string.extend_individual_postroll_message_zero)
		} else {
			text = strings.getStringWithReplacements(R.string.extend_individual_postroll_message,
					ImmutableMap.ofOne("{EXTENSION_VALUE}", extensionHours.toString()))
		}
		ToastHelper.show(owner.mContext, text, null)
	}
}
