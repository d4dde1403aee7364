package androidx.media3.ui

import android.view.View

/**
 * Click listener shared by many screens; [selector] picks which use of the captured [target] a
 * click is routed to.
 */
class e_2(val target: Any?, val selector: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (selector) {
            // The local channels button of the live overlay.
            15 -> g_2.launchLocalChannelsApp(view!!.context)
            else -> throw IllegalStateException("e_2 click $selector")
        }
    }
}
