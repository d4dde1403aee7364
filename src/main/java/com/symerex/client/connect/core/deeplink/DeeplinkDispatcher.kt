package com.symerex.client.connect.core.deeplink

import com.symerex.client.connect.core.flow.FlowAction

/** Hands parsed deep links to the screen-side action handler and keeps the last one routed. */
class DeeplinkDispatcher(val handler: DeeplinkActionHandler) {
    var lastAction: FlowAction? = null

    fun isFullscreen(): Boolean = handler.isFullscreen()
}
