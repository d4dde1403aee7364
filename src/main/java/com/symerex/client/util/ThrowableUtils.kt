/*
 * Renders a throwable's full stack trace, including its causes, into a String through an in-memory
 * writer.
 */
package com.symerex.client.util

import java.io.PrintWriter
import java.io.StringWriter

object ThrowableUtils {
    /** The stack trace as text. */
    @JvmStatic
    fun stackTrace(t: Throwable): String {
        val writer = StringWriter()
        t.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
