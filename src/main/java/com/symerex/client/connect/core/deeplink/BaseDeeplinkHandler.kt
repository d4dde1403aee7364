package com.symerex.client.connect.core.deeplink

import android.content.Context
import android.net.Uri
import com.symerex.client.connect.core.flow.FlowAction

/** A device's deep link entry: parses a link and routes it through its dispatcher. */
abstract class BaseDeeplinkHandler {
    abstract val logTag: String
    protected abstract val actionHandler: DeeplinkDispatcher

    /** Returns the routed action, or null when the link was not handled. */
    abstract fun handleDeepLink(uri: Uri?, context: Context, fromRemote: Boolean): FlowAction?
}
