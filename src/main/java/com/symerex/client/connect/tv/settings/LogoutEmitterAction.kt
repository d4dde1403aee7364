/*
 * Wraps a CompletableEmitter as a no-argument function that completes the emitter when invoked.
 */
package com.symerex.client.connect.tv.settings

import io.reactivex.rxjava3.core.CompletableEmitter

internal class LogoutEmitterAction(private val emitter: CompletableEmitter) : () -> Unit {
    override fun invoke() {
        emitter.onComplete()
    }
}
