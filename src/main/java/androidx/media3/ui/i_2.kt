package androidx.media3.ui

import android.app.Dialog
import android.view.View

/**
 * Click listener shared by many screens; [selector] picks which use of the captured [target] a
 * click is routed to.
 */
class i_2(val target: Any?, val selector: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (selector) {
            // Close buttons of the PIN, filter list and playback options dialogs.
            6, 10, 11 -> (target as Dialog).dismiss()
            else -> throw IllegalStateException("i_2 click $selector")
        }
    }
}
