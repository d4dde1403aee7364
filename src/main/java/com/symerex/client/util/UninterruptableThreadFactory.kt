/*
 * Makes plain threads named with a running count from 1, such as "Uninterruptable-1"; the atomic
 * counter gives each concurrent request its own number.
 */
package com.symerex.client.util

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

internal class UninterruptableThreadFactory : ThreadFactory {

    private val threadCount = AtomicInteger(0)

    override fun newThread(runnable: Runnable) = Thread(runnable, "Uninterruptable-${threadCount.incrementAndGet()}")
}
