/*
 * Sets a full-screen, no-title theme when created. Each dismiss is passed once to the registered
 * listener. On every resume, the screen title is reported to the nav host if one is set.
 */
package app.mainmenu

import android.content.DialogInterface
import android.os.Bundle
import app.ui.ScreenFragment
import com.symerex.client.connect.tv.PlaybackCallbacks

/**
 * A full-screen DialogFragment that reports its screen to the nav host when resumed.
 */
abstract class MainNavDialogFragment: ScreenFragment(), MainNavContract{

    var navHost: PlaybackCallbacks? = null
    var dismissListener: DismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss()
        // The listener is cleared after it fires, so each assignment is notified at most once.
        dismissListener = null
    }

    interface DismissListener {
        fun onDismiss()
    }

    override fun onResume() {
        super.onResume()
        navHost?.reportScreenName(getTitle())
    }
}
