/*
 * Runs one follow-up when a dialog goes away, chosen by type and casting t to the matching class.
 * Type 0 reports the ErrorAlertDialog's errorType to its callback, 1 exits full screen, and 2
 * finishes the fragment's activity if attached. Type 3 reports recording state 0 with false. Any
 * other value clears the selected state of the parental-controls text view.
 */
package app.dialog

import android.content.DialogInterface
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.recordings.RecordingDetailsFragment
import app.parental.ParentalControlsFragment

class DialogClickListener (private val t: Any,
                           private val type: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface) {
        when (type) {
            0 -> (t as ErrorAlertDialog).callback.onError((t as ErrorAlertDialog).errorType)
            /* Always call exitFullScreen() when UX finishes with this dialog. */
            1 -> (t as MobilePlaybackFragment).exitFullScreen()
            /**
             * Finish the activity on alert's dismiss.
             */

            2 -> {
                val activity = (t as RecordingDetailsFragment).activity
                activity?.finish()
            }
            3 -> (t as RecordingListener).onRecordingStateChanged(0, false)
            /**
             * clear selected state of the parental controls settings text view
             */

            else -> ((t as ParentalControlsFragment).binding.restrictedMatureContentTxt as AnimatedTextView).setSelected(false)
        }
    }
}
