/*
 * Rx Action that shows a long toast after a recording change. messageType 0 picks the deleted text
 * and any other value picks the stopped text. The text is resolved through the owner's strings and
 * shown with the owner's context.
 */
package com.symerex.client.connect.core.recording

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.ToastHelper

/**
 * Internal mechanism for showing toasts.
 */
internal class RecordingToastRunnable internal constructor(private val messageType: Int, private val owner: RecordingActionHandler) : io.reactivex.rxjava3.functions.Action {

    override fun run() {
        var toastMessage: String? = null
        when (messageType) {
            0 -> toastMessage = owner.strings.getResolvedString(R.string.recording_deleted_text)
            else -> toastMessage = owner.strings.getResolvedString(R.string.recording_stopped_text)
        }
        ToastHelper.show(owner.mContext, toastMessage!!, ToastHelper.Duration.LONG)
    }
}
