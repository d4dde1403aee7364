/*
 * Logs a preload scheduling error via the controller; the error is otherwise dropped.
 */
package com.symerex.client.connect.tv.hpt.ui

import io.reactivex.rxjava3.functions.Consumer

class PreloadErrorHandler<T>(val controller: AdItemController) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        controller.logMessage("Error scheduling preloading: $error")
    }
}
