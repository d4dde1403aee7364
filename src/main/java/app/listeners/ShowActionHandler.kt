package app.listeners

import android.app.AlertDialog
import app.dialog.BaseAlertDialog
import app.dialog.OohBlockingAlert

/**
 * Show listener of the out-of-home blocking alert (kind 9, the only one its callers use): marks the
 * alert as shown, so a second one does not open until it is dismissed.
 */
class ShowActionHandler(private val owner: Any, private val kind: Int) : BaseAlertDialog.ShowListener {
    override fun onShow(dialog: AlertDialog) {
        (owner as OohBlockingAlert).shown = true
    }
}
