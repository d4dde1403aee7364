/*
 * Wraps a one-argument Kotlin function as an RxJava 1 Func1 and casts its result to a type chosen
 * by id.
 */
package com.symerex.client.connect.core

import com.symerex.client.connect.core.deeplink.DeeplinkPlayableContentProvider

/**
 * Adapter transforming a Kotlin function into a one-argument callback.
 */
class FunctionAction1Adapter(val func: (Any?) -> Any?, val id: Int) : rx.functions.Func1<Any?, Any?> {

    override fun call(param1: Any?): Any? {
        // Each id casts to a nullable type, so null results pass through. A result of another type
        // throws ClassCastException, and Observable casts check only the raw type, not its element
        // type.
        return when (id) {
            0 -> func(param1) as Boolean?
            4 -> func(param1) as Boolean?
            6 -> func(param1) as rx.Observable<*>?
            3 -> func(param1) as Boolean?
            1 -> func(param1) as rx.Observable<*>?
            2 -> func(param1) as DeeplinkPlayableContentProvider.Content?
            5 -> func(param1) as Boolean?
            else -> func(param1) as rx.Observable<*>?
        }
    }
}
