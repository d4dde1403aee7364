package androidx.media3.exoplayer

import android.app.AlertDialog
import app.dialog.BaseAlertDialog
import app.player2.StartoverChecker
import com.symerex.client.connect.core.log.EventHub
import rx.functions.Action1

/**
 * Callback that runs one of several steps, chosen by taskType.
 */
class n0_2(val taskType: Int) : BaseAlertDialog.ShowListener, Action1<Throwable> {
    override fun onShow(dialog: AlertDialog) {
        when (taskType) {
            // The startover-expired dialog is up; it is not shown a second time.
            14 -> StartoverChecker.startoverDialogShown = true
        }
    }

    /** Error end of a stream: 0 buffering timeout, 1 post-roll episode, 2 tile rotation, 3 content load. */
    override fun call(error: Throwable) {
        EventHub.getInstance().error("n0_2", "Stream {} failed: {}", taskType, error)
    }
}
