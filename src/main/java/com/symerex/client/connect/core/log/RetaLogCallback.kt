/*
 * Routes RetaLogAdapter output to RetaProxy.log and appends any exception message in brackets, so
 * "send failed" with exception message "timeout" becomes "send failed [timeout]".
 */
package com.symerex.client.connect.core.log

import com.torvatro.kmm.reta.log.LogLevel
import reta.logging.RetaLogAdapter

class RetaLogCallback(@JvmField val proxy: RetaProxy) : RetaLogAdapter.Callback {
    override fun onLog(level: LogLevel, tag: String, logMessage: String, ex: Exception?) {
        if (ex != null) {
            RetaProxy.log(proxy, tag.orEmpty(), "$logMessage [${ex.message}]", level)
        } else {
            RetaProxy.log(proxy, tag.orEmpty(), logMessage, level)
        }
    }
}
