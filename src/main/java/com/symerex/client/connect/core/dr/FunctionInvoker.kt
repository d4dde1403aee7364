package com.symerex.client.connect.core.dr

import rx.functions.Action1 as ActionCallback

/**
 * Adapts a Kotlin lambda to ActionCallback; variant is stored but does not change behaviour.
 */
class FunctionInvoker (private val function: (Any?) -> Unit, val variant: Int) : ActionCallback<Any?> {

    // Every variant forwards the value to the wrapped function.
    override fun call(value: Any?) {
        function(value)
    }
}
