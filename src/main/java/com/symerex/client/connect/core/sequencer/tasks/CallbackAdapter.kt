/*
 * Adapts a Kotlin function to an RxJava 1 Action1, passing each value unchanged to handler
 * whatever callbackType holds.
 */
package com.symerex.client.connect.core.sequencer.tasks

import rx.functions.Action1

class CallbackAdapter(val handler: (Any?) -> Unit, val callbackType: Int) : Action1<Any?> {

    override fun call(obj: Any?) {
        when (callbackType) {
            0 -> handler(obj)
            else -> handler(obj)
        }
    }
}
