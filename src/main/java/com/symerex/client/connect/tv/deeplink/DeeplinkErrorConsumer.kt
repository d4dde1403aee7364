/*
 * The error is logged to EventHub under the handler's class name, and the dialog is then shown in
 * the handler's activity. Both use fixed text.
 */
package com.symerex.client.connect.tv.deeplink

import app.callback.CallbackDispatcher
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import app.dialog.SimpleAlertDialog
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs a failed playback deep link and shows an error dialog.
 */
class DeeplinkErrorConsumer(private val handler: TVDeeplinkActionHandler) : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    val context = handler.activity
    EventHub.getInstance().error(TVDeeplinkActionHandler::class.java.simpleName, "Playback deeplink failed: ")

    val builder = SimpleAlertDialog.SimpleAlertBuilder()
    builder.titleId = R.string.deeplink_error_title
    builder.messageId = R.string.deeplink_error_message
    builder.positiveButtonTextId = R.string.ok
    builder.hasTitle = true
    // The OK button listener is a CallbackDispatcher built from the handler and the value 3.
    builder.buttonListener = CallbackDispatcher(handler, 3)

    builder.showIn(context)
  }
}
