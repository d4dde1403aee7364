/*
 * Maps a completed Unit result to NETWORK_DISCONNECTED, ignoring the value.
 */
package com.symerex.client.connect.core.util

internal suspend fun awaitDisconnectNetworkDisconnected(@Suppress("UNUSED_PARAMETER") result: Unit) =
    NetworkMonitor.AwaitDisconnectResult.NETWORK_DISCONNECTED
