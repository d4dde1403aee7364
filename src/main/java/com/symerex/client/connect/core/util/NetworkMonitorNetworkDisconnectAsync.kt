package com.symerex.client.connect.core.util

import kotlinx.coroutines.sync.Mutex

/**
 * Suspends until the network manager reports a disconnect; returns at once if no network is
 * available.
 */
internal suspend fun NetworkMonitor.networkDisconnectAsync() {
    val mutex = Mutex(locked = true)
    val networkListener = object : NoOpNetworkListener() {
        override fun onNetworkDisconnected() {
            networkManager.removeNetworkChangeListener(this)
            mutex.unlock()
        }
    }
    // The listener is registered before the availability check so a disconnect between the two
    // still unlocks.
    networkManager.addNetworkChangeListener(networkListener)
    try {
        if (networkManager.isNetworkAvailable()) {
            // The mutex starts locked, so this lock suspends until the disconnect listener
            // calls unlock.
            mutex.lock()
        }
    } finally {
        // Removing in finally keeps the listener from leaking when the wait is cancelled.
        networkManager.removeNetworkChangeListener(networkListener)
    }
}
