/*
 * Builds and shows the no-network error dialog in two forms. Both go through
 * ErrorAlertDialog.ErrorAlertBuilder with the NETWORK_ERROR type and are shown without an
 * activity. The simple form has a single exit button and keeps the screen on. The action form adds
 * Wi-Fi settings, continue and retry buttons and turns off cancelling. One listener then runs the
 * matching caller callback for each button.
 */
package com.symerex.client.connect.core.util

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.alert.ErrorType
import app.dialog.BaseAlertDialog
import app.dialog.ErrorAlertDialog

object NetworkErrorDialogs {

    @JvmStatic
    fun showNetworkError(callback: Runnable?) {
        ErrorAlertDialog.ErrorAlertBuilder(ErrorType.NETWORK_ERROR).apply {
            titleId = R.string.no_network_error_title
            messageId = R.string.network_connection_error
            analyticsType = "No connection"
            // Wrapping the nullable Runnable turns a null callback into a no-op inside the dialog
            // callback.
            this.callback = ErrorAlertDialog.ErrorCallback { callback?.run() }
            keepScreenOn = true
            positiveButtonTextId = R.string.exit_app
        }.showWithoutActivity()
    }

    /**
     * Without JvmOverloads, Java callers of this JvmStatic method see only the full signature and
     * must pass all six arguments, despite the Kotlin defaults.
     */
    @JvmStatic
    fun showNetworkErrorWithActions(callback: Runnable? = null,
                                    retryButtonCallback: Runnable? = null,
                                    cancelButtonCallback: Runnable? = null,
                                    cancelButtonId: Int = R.string.continue_alert_button_title,
                                    retryButtonId: Int = R.string.retry,
                                    fullScreen: Boolean = false) {
        ErrorAlertDialog.ErrorAlertBuilder(ErrorType.NETWORK_ERROR).apply {
            titleId = R.string.no_network_error_title
            messageId = R.string.network_connection_error
            analyticsType = "No connection"
            this.callback = ErrorAlertDialog.ErrorCallback { callback?.run() }
            positiveButtonTextId = R.string.network_settings
            neutralButtonTextId = cancelButtonId
            // The negative slot carries the retry label, which matches the BUTTON_NEGATIVE branch
            // below that runs retryButtonCallback.
            negativeButtonTextId = retryButtonId
            hideTitle = false
            disableCancel()
            this.fullScreen = fullScreen

            buttonListener = object : BaseAlertDialog.ButtonClickAdapter() {
                override fun onButtonClick(which: Int) {
                    when (which) {
                        // Positive opens the system Wi-Fi settings and does not dismiss the dialog
                        // here. If no activity is current, nothing happens.
                        DialogInterface.BUTTON_POSITIVE -> AppManager.lifecycle.activity?.apply {
                            startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 0)
                        }

                        // Neutral and negative each run the caller's callback first and then
                        // dismiss the dialog when a reference to it is set.
                        DialogInterface.BUTTON_NEUTRAL -> {
                            cancelButtonCallback?.run()
                            dialog?.dismiss()
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            retryButtonCallback?.run()
                            dialog?.dismiss()
                        }

                        else -> Unit
                    }
                }

            }
            dismissOnTouchOutside = true
            fatal = true
        }.showWithoutActivity()
    }
}
