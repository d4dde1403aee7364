package com.symerex.client.connect.core.location

import rx.functions.Action0

/**
 * Location action picked by [kind]. Kind 0: once the DMA task's first update has ended, the
 * [owner] IpLocationManager keeps the DMA up to date by polling.
 */
class ActionDispatcher(@JvmField val owner: Any, @JvmField val kind: Int) : Action0 {

    override fun call() {
        when (kind) {
            0 -> (owner as IpLocationManager).startDmaPolling()
            else -> throw UnsupportedOperationException("ActionDispatcher kind $kind for ${owner.javaClass.name}")
        }
    }
}
