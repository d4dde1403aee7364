package com.symerex.client.connect.core.util

import functions.ConsumerBase

class NetworkStateConsumer<T>(
    val networkManager: NetworkManager
) : ConsumerBase<Boolean> {

    /**
     * Mirrors each emitted connectivity value onto the manager's isConnected flag.
     */
    override fun accept(it: Boolean) {
        networkManager.isConnected = it
    }
}
