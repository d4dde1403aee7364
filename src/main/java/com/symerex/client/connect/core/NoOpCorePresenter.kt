/*
 * Presenter whose lifecycle methods do nothing, whose state is a fixed NoOpState(0) and whose DNS
 * flags are both false.
 */
package com.symerex.client.connect.core

import io.reactivex.rxjava3.internal.operators.single.SingleJust

/**
 * Placeholder presenter that does nothing.
 */
@Suppress("EmptyFunctionBlock")
class NoOpCorePresenter : CorePresenter {
    override fun load() {}
    override fun observeState(): SingleJust<*> {
        // Emits the same NoOpState(0) at once to each subscriber and then succeeds.
        return SingleJust(
            NoOpState(0)
        )
    }
    override fun onError(error: Throwable) {}
    override fun onStart(): Unit? {
        // Returns Unit rather than null.
        return Unit
    }
    override fun onStop() {}
    override fun onDestroy() {}
    override fun release() {}
    override val isLocalDNSEnabled = false
    override val isGlobalDNSEnabled = false
}
