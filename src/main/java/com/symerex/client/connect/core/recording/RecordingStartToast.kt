package com.symerex.client.connect.core.recording

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.ToastHelper

/**
 * This class is a Runnable which shows a toast message for the creation of a recording.
 */
internal class RecordingStartToast internal constructor(private val owner: RecordingActionHandler, private val isSet: Boolean) : io.reactivex.rxjava3.functions.Action {

    override fun run() {
        // The set message is shown for scheduled recordings, the start message otherwise.
        val toastMessage =
            owner.strings.getResolvedString(if(isSet) R.string.recording_set_text else R.string.rec_toast_start_message)
        ToastHelper.show(owner.mContext, toastMessage, ToastHelper.Duration.LONG)
    }
}
