package com.symerex.client.connect.core

import com.symerex.client.connect.core.util.rx.BaseSubscriber
import app.dialog.BaseAlertDialog

class AlertSubscriber(val activityDelegate: CoreActivityDelegate) : BaseSubscriber() {

    /**
     * Null items are ignored. A non-null item that is not a BaseAlertDialog throws
     * ClassCastException.
     */
    override fun onNext(value: Any?) {
        val alertDialog = value as BaseAlertDialog?
        if (alertDialog != null) {
            activityDelegate.coreActivity.onAlert(alertDialog)
        }
    }
}
