package com.symerex.client.connect.core.deeplink

import com.symerex.client.rest.diagcodes.mapErrorObservable
import rx.functions.Func1

/**
 * Wraps a function as an e_2; the index picks between a direct call and the mapErrorObservable
 * path.
 */
class TargetMapper(@JvmField val function: (Any?) -> Any?, @JvmField val index: Int) : Func1<Any?, Any?> {

    // Indices 0..9 apply the function directly, any other index goes through the error mapping
    override fun call(t: Any?): Any? = when (index) {
        in 0..9 -> function(t)
        else -> mapErrorObservable(function, t)
    }

}
