/*
 * Handles a press on any of the alert's buttons. When the model's hideTitle flag is set, it closes
 * the dialog and clears the shared showing state first. It then passes the button code to the
 * caller's listener, if there is one.
 */
package app.dialog

import android.content.DialogInterface

internal class AlertButtonListener(private val alertModel: BaseAlertDialog, private val owner: AlertPresenter, private val buttonListener: BaseAlertDialog.ButtonClickListener?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // hideTitle is also what AlertPresenter hands to MobiAlert as dismissOnButton, so a button
        // press closes the alert here only in that case.
        if (alertModel.hideTitle) {
            dialog.dismiss()
            PendingAlertState.dialogShowing = false
            PendingAlertState.currentDialog = null
        }
        if (buttonListener != null) {
            // hand the dialog to the adapter
            if (buttonListener is BaseAlertDialog.ButtonClickAdapter) {
                buttonListener.dialog = dialog
            }
            // Positive, neutral and negative codes pass through unchanged. Any other value, such
            // as a list item index of 0, is reported as BUTTON_POSITIVE.
            buttonListener.onButtonClick(when (which) {
                DialogInterface.BUTTON_POSITIVE -> DialogInterface.BUTTON_POSITIVE
                DialogInterface.BUTTON_NEUTRAL -> DialogInterface.BUTTON_NEUTRAL
                DialogInterface.BUTTON_NEGATIVE -> DialogInterface.BUTTON_NEGATIVE
                else -> DialogInterface.BUTTON_POSITIVE
            })
        }
    }
}
