/*
 * Runs one dismiss action chosen by kind, casting the untyped target to the type that kind
 * expects, so a kind paired with a target of another type throws ClassCastException.
 */
package app.dialog

import android.content.DialogInterface
import app.parental.PinBaseFragment
import app.parental2.PinDialog
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment

class DismissActionHandler(
    @kotlin.jvm.JvmField val target: Any?,
    @kotlin.jvm.JvmField val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // The kind selects the dismiss action for the target's type
        when (kind) {
            // Clearing shown lets OohBlockingAlert.showBlockingAlert build its dialog again on its
            // next call.
            0 -> {
                val alert = target as OohBlockingAlert
                alert.shown = false
                ClientUtils.sendCloseAppBroadcast()
            }
            1 -> (target as SeriesEpisodeDetailsActivity).finish()
            // Kind 2 empties the PIN field on a PinBaseFragment. Every kind other than 0 to 3,
            // negative ones included, does the same on a PinDialog.
            2 -> (target as PinBaseFragment).pinEntryView.setText("")
            3 -> {
                val fragment = target as ManageRecordingsFragment
                // Null when the fragment's activity is not a MainActivity, and then the pager
                // keeps its page.
                val activity = fragment.activity as? MainActivity
                activity?.contentPager?.setCurrentItem(0)
            }
            else -> (target as PinDialog).pinEntryView.setText("")
        }
    }
}
