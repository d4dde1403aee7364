/*
 * Supplies the TIMEOUT outcome of AwaitDisconnectResult as a suspend call.
 */
package com.symerex.client.connect.core.util

internal suspend fun awaitDisconnectTimeout() = NetworkMonitor.AwaitDisconnectResult.TIMEOUT
