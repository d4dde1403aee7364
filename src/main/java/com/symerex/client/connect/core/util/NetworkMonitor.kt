package com.symerex.client.connect.core.util

/** Waits on the network manager for the network to drop. */
class NetworkMonitor(val networkManager: NetworkManager) {

    enum class AwaitDisconnectResult { NETWORK_DISCONNECTED, TIMEOUT }
}
