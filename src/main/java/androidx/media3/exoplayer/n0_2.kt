package androidx.media3.exoplayer

import android.app.AlertDialog
import app.dialog.BaseAlertDialog
import app.player2.StartoverChecker

/**
 * Callback that runs one of several steps, chosen by taskType.
 */
class n0_2(val taskType: Int) : BaseAlertDialog.ShowListener {
    override fun onShow(dialog: AlertDialog) {
        when (taskType) {
            // The startover-expired dialog is up; it is not shown a second time.
            14 -> StartoverChecker.startoverDialogShown = true
        }
    }
}
