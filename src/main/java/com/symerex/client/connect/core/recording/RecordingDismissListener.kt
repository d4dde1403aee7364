/*
 * Routes one dialog-dismiss callback to one of six owners, with kind choosing the owner's type and
 * the action taken. Kinds 0 to 4 map to fixed cases, and any other value is treated as a
 * ConfirmPinFragment; an owner of the wrong type fails with ClassCastException at dismissal.
 */
package com.symerex.client.connect.core.recording

import android.content.DialogInterface
import app.dialog.OohBlockingAlert
import app.parental.ConfirmPinFragment
import app.parental.CreatePinFragment
import app.parental2.ConfirmPinDialog
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.SettingsMenuFragment

class RecordingDismissListener(val owner: Any?, val kind: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when(kind) {
            0 -> dismissErrorHandler((owner as RecordingErrorHandler))
            1 -> dismissBlockingAlert((owner as OohBlockingAlert))
            2 -> dismissMovieDetails((owner as MovieDetailsActivity))
            3 -> dismissConfirmPinDialog((owner as ConfirmPinDialog))
            4 -> dismissSettingsMenu((owner as SettingsMenuFragment))
            else -> dismissConfirmPin((owner as ConfirmPinFragment))
        }
    }

    private fun dismissErrorHandler(recordingErrorHandler: RecordingErrorHandler) {
        val workScheduler = recordingErrorHandler.workScheduler
        // A null workScheduler means nothing runs on dismiss.
        workScheduler?.run()
    }

    private fun dismissBlockingAlert(x: OohBlockingAlert) {
        x.shown = false
    }

    private fun dismissMovieDetails(x: MovieDetailsActivity) {
        val result = MovieDetailsActivity.INITIAL_STATE
        // Dismissing the dialog closes the whole activity.
        x.finish()
    }

    private fun dismissConfirmPinDialog(y: ConfirmPinDialog) {
        y.onPinChanged()
    }

    private fun dismissSettingsMenu(x: SettingsMenuFragment) {
        // accountOption must be set by the time the dialog closes, or !! throws
        // NullPointerException.
        x.accountOption!!.isSelected = false
    }

    private fun dismissConfirmPin(data: ConfirmPinFragment) {
        val navigator = data.uiFragmentInterface
        // A new CreatePinFragment replaces the current UI; uiFragmentInterface must be a
        // FragmentNavigator or the cast throws.
        val createPin = CreatePinFragment()
        (navigator as FragmentNavigator).replaceUIFragment(createPin)
    }
}
