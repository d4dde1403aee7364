/*
 * Acts on a dialog's dismissal by kind: kind 0 runs a Runnable, kind 1 leaves full screen in a
 * playback fragment, and any other kind deselects an option on the legal menu.
 */
package app.dialog

import android.content.DialogInterface
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.settings.legal.LegalMenuFragment

class DismissHandler(
    @kotlin.jvm.JvmField val target: Any?,
    @kotlin.jvm.JvmField val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // The kind selects the dismiss action for the target's type
        when (kind) {
            // A null target does nothing here. LoginErrorHelper passes its dismiss action this
            // way.
            0 -> (target as Runnable?)?.run()
            1 -> {
                val player = target as androidx.media3.exoplayer.x_2?
                if (player != null) {
                    val fragment = player.c as MobilePlaybackFragment
                    fragment.exitFullScreen()
                }
            }
            else -> {
                val fragment = target as LegalMenuFragment
                fragment.legalView.tvLegalMenuOptionAboutNielsen.isSelected = false
            }
        }
    }
}
