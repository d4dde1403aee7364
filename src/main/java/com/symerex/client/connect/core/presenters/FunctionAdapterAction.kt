/*
 * Adapts a Kotlin function to an RxJava Action1, passing each item unchanged to it whatever kind
 * is given.
 */
package com.symerex.client.connect.core.presenters

import rx.functions.Action1
import com.symerex.client.connect.mobile.util.PlaybackOptionsDialog

class FunctionAdapterAction(
    private val function: (Any?) -> Unit,
    private val kind: Int
) : Action1<Any?> {
    override fun call(item: Any?) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
        }
        function(item)
    }
}
