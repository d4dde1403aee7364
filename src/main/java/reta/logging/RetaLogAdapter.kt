/*
 * Maps each RetaLogger call to a LogLevel and sends it to one callback. Messages are dropped while
 * logging is disabled or below minLevel. Exceptions thrown by the callback are caught here, so
 * they never reach the caller.
 */
package reta.logging

import com.symerex.client.connect.core.log.RetaLogCallback
import com.torvatro.kmm.reta.log.LogLevel

class RetaLogAdapter(
    callback: RetaLogCallback,
) : RetaLogger {
    val delegate: Callback = callback

    // Logging stays off until it is switched on.
    var enabled: Boolean = false
    val minLevel: LogLevel = LogLevel.VERBOSE

    override fun trace(msg: String) {
        // trace has no tag argument, so it always logs under the fixed tag "RetaSDK".
        log(LogLevel.VERBOSE, "RetaSDK", msg)
    }

    override fun error(tag: String?, msg: String, e: Exception?) {
        log(LogLevel.ERROR, tag, msg, e)
    }

    override fun debug(tag: String, msg: String) {
        log(LogLevel.DEBUG, tag, msg)
    }

    override fun errorMessage(tag: String?, msg: String) {
        // Delegates to error with no exception.
        error(tag, msg, null)
    }

    private fun log(level: LogLevel, tag: String?, msg: String, e: Exception? = null) {
        if (!enabled || level < minLevel) return
        try {
            // A null tag reaches the callback as an empty string.
            delegate.onLog(level, tag ?: "", msg, e)
        } catch (ignored: Exception) {
            // Do not propagate logging failures
        }
    }

    interface Callback {
        fun onLog(level: LogLevel, tag: String, logMessage: String, ex: Exception?)
    }
}
