/*
 * Receives Boolean values as an RxJava Consumer and passes each one to
 * NetworkManager.setConnected.
 */
package com.symerex.client.connect.core.util

import io.reactivex.rxjava3.functions.Consumer

class NetworkStateConsumer<T>(
    val networkManager: NetworkManager
) : Consumer<Boolean> {

    override fun accept(it: Boolean) {
        networkManager.setConnected(it)
    }
}
