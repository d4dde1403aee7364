package com.symerex.client.connect.core

import io.reactivex.rxjava3.internal.operators.single.SingleJust

interface CorePresenter {
    fun load()
    /**
     * The return type is nullable Unit, so implementations may return null.
     */
    fun observeState(): SingleJust<*>
    fun onError(error: Throwable)
    fun onStart(): Unit?
    fun onStop()
    fun onDestroy()
    fun release()
    /** The Do Not Sell flags last loaded (see DnsState). */
    val isLocalDNSEnabled: Boolean
    val isGlobalDNSEnabled: Boolean
}
