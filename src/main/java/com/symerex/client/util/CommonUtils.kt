/*
 * Forwards the emptiness and join helpers to StringUtils and adds closeOrLog, which closes a
 * resource without letting an IOException escape.
 */
package com.symerex.client.util

import android.util.Log
import java.io.Closeable
import java.io.IOException

object CommonUtils {
    private const val TAG = "CommonUtils"

    @JvmStatic fun isEmpty(value: Any?): Boolean = StringUtils.isEmpty(value)
    @JvmStatic fun isNotEmpty(value: Any?): Boolean = StringUtils.isNotEmpty(value)
    @JvmStatic fun hasItems(value: Any?): Boolean = StringUtils.hasItems(value)
    @JvmStatic fun hasText(value: CharSequence?): Boolean = StringUtils.hasText(value)
    @JvmStatic fun join(values: Collection<*>?): String = StringUtils.join(values)
    @JvmStatic fun join(values: Collection<*>?, separator: String): String = StringUtils.join(values, separator)

    /** Closes quietly; a failure is logged with the given message. */
    @JvmStatic
    fun closeOrLog(closeable: Closeable?, message: String) {
        try {
            // A null closeable is skipped by the safe call. Only IOException is caught, so a
            // RuntimeException from close still reaches the caller.
            closeable?.close()
        } catch (e: IOException) {
            Log.w(TAG, message, e)
        }
    }
}
