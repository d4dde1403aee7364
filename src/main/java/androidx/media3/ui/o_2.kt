package androidx.media3.ui

import android.view.View
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/**
 * Click listener shared by many screens; [selector] picks which use of the captured [target] a
 * click is routed to.
 */
class o_2(val target: Any?, val selector: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (selector) {
            6 -> {
                val fragment = target as MobilePlaybackFragment
                fragment.playNextEpisode(fragment.getPlaybackItem()!!)
            }
            else -> throw IllegalStateException("o_2 click $selector")
        }
    }
}
