package com.symerex.client.connect.core.dr

import rx.functions.Action1

/**
 * Adapts a Kotlin lambda to Action1; variant is stored but does not change behaviour.
 */
class FunctionInvoker (private val function: (Any?) -> Unit, val variant: Int) : Action1<Any?> {

    // Every variant forwards the value to the wrapped function.
    override fun call(value: Any?) {
        function(value)
    }
}
