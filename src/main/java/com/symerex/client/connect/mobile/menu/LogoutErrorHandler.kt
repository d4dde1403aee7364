/*
 * Logs a failed logout as an error under the MenuLayout tag, including the throwable's text.
 */
package com.symerex.client.connect.mobile.menu

import com.symerex.client.connect.core.log.EventHub

internal object LogoutErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = EventHub.getInstance().error("MenuLayout", "Failed to logout with error: $e")
}
