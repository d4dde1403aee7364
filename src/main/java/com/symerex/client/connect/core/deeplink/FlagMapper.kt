/*
 * RxJava Func1 whose call forwards each input to the wrapped function.
 */
package com.symerex.client.connect.core.deeplink

import rx.functions.Func1

class FlagMapper(@JvmField val function: (Any?) -> Any?, @JvmField val index: Int) : Func1<Any?, Any?> {

    override fun call(t: Any?): Any? = function(t)
}
