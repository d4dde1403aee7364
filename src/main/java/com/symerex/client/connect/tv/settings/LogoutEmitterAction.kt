package com.symerex.client.connect.tv.settings

import li.b_2

/**
 * Invoking this completes the emitter and emits no value.
 */
internal class LogoutEmitterAction(private val emitter: b_2) : () -> Unit {
    override fun invoke() {
        emitter.onComplete()
    }
}
