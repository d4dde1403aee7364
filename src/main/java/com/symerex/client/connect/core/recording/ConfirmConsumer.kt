/*
 * When a recording listener is present, the action is shown in an alert titled
 * record_button_title, with continue and cancel buttons, and handed to RecordActionDialogListener.
 */
package com.symerex.client.connect.core.recording

import com.fortcollins.tv.platform.R
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/** Asks before recording again; the positive button runs the wrapped action, others cancel. */
class ConfirmConsumer(
    private val handler: RecordingActionHandler,
    private val callback: RecordingListener?
) : Consumer<Action> {
    override fun accept(action: Action) {
        // A null listener skips the alert and runs the action at once.
        val listener = callback ?: return action.run()
        val builder = handler.createAlertBuilder(listener)
        builder.titleId = R.string.record_button_title
        builder.setButtons(R.string.rec_alert_continue, -1, R.string.rec_alert_cancel)
        builder.buttonListener = RecordActionDialogListener(listener, handler, action)
        builder.showWithoutActivity()
    }
}
