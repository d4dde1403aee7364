/*
 * Shows a subscription-required alert built from two fixed string resources, without needing an
 * activity, and hands control back to the caller through a dismiss listener.
 */
package com.symerex.client.connect.core.util

import android.content.Context
import app.dialog.SimpleAlertDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData

object SubscriptionHelper {
    /** OK-only alert for content whose action needs a subscription; onClose runs when it closes. */
    @JvmStatic
    fun showSubscriptionRequired(data: ContentData, context: Context, onClose: Runnable) {
        val builder = SimpleAlertDialog.SimpleAlertBuilder()
        builder.title = context.getString(R.string.subscription_required_text)
        builder.message = context.getString(R.string.subscription_required_subtitle)
        // onClose is attached as the dialog's dismiss listener, not to a button.
        builder.dismissListener = android.content.DialogInterface.OnDismissListener { onClose.run() }
        builder.showWithoutActivity()
    }
}
