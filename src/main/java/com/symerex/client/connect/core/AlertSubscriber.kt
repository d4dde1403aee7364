/*
 * Receives alert dialogs from a stream and hands each non-null one to the delegate's activity
 * through onAlert.
 */
package com.symerex.client.connect.core

import com.symerex.client.connect.core.util.rx.ObserverBase
import app.dialog.BaseAlertDialog

class AlertSubscriber(val activityDelegate: CoreActivityDelegate) : ObserverBase<Any?>() {

    override fun onNext(value: Any?) {
        // A null value is skipped; a value that is not a BaseAlertDialog fails this cast with
        // ClassCastException.
        val alertDialog = value as BaseAlertDialog?
        if (alertDialog != null) {
            activityDelegate.coreActivity.onAlert(alertDialog)
        }
    }
}
