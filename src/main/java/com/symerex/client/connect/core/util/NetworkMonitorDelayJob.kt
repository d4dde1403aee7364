/*
 * Suspends the calling coroutine for the given seconds, converted to milliseconds.
 */
package com.symerex.client.connect.core.util

import kotlinx.coroutines.delay

internal suspend fun delayJob(seconds: Long) {
    delay(seconds * 1000)
}
