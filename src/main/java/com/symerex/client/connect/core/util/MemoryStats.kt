/*
 * Holds a snapshot of memory and threads, and flags it when free memory is below 2% of maxMemory
 * (for example 10 of 1000) or when there are more than 200 threads.
 */
package com.symerex.client.connect.core.util

data class MemoryStats(val usedMemory: Long, val maxMemory: Long, val freeMemory: Long, val threadCount: Int) {
    val isLowMemory: Boolean = freeMemory.toFloat() * 100 / maxMemory < 2
    val isThreadCountHigh: Boolean = threadCount > 200
}
