package com.symerex.client.connect.core.deeplink

import com.symerex.client.rest.diagcodes.mapErrorCompletable
import rx.functions.Func1

/**
 * Same shape as TargetMapper, but only indices 0..3 call directly and the rest use
 * mapErrorCompletable.
 */
class ActionMapper(@JvmField val function: (Any?) -> Any?, @JvmField val index: Int) : Func1<Any?, Any?> {

    // Indices 0..3 apply the function directly, any other index goes through the error mapping
    override fun call(t: Any?): Any? = when (index) {
        in 0..3 -> function(t)
        else -> mapErrorCompletable(function, t)
    }

}
