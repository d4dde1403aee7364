/*
 * Adapts a Kotlin function to an RxJava Func1 by applying it unchanged.
 */
package com.symerex.client.connect.core.deeplink

import rx.functions.Func1

class ContentMapper(@JvmField val function: (Any?) -> Any?, @JvmField val index: Int) : Func1<Any?, Any?> {
    override fun call(t: Any?): Any? = function(t)
}
