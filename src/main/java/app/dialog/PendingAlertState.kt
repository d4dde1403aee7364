package app.dialog

import android.app.AlertDialog
import com.symerex.client.connect.core.lifecycle.LifecycleListener
import com.symerex.client.connect.core.util.NetworkManager

/**
 * Shared mutable state for [AlertPresenter] and its dialog listeners.
 */
object PendingAlertState {
    /** Whether a dialog is currently showing */
    var dialogShowing = false

    /** Whether alerts are currently enabled */
    var alertsEnabled = true

    /** Currently showing alert dialog */
    var currentDialog: AlertDialog? = null

    /** Listener for keeping screen on */
    var foregroundListener: LifecycleListener? = null

    /** Listener for event network changes (for connected) */
    var networkListener: NetworkManager.NetworkChangeListener? = null
}
