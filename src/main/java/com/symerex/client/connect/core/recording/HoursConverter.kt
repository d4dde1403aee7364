/*
 * Converts a count of seconds, given as any Number, to hours as a Float. The value is truncated to
 * Long first, so 5400.9 becomes 1.5.
 */
package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Function

class HoursConverter<T : Any, R : Any> :
    Function<T, R> {
    companion object {
        @JvmField
        val converter: HoursConverter<Any, Any> = HoursConverter()
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        return ((t as Number).toLong().toFloat() / 3600) as R
    }
}
