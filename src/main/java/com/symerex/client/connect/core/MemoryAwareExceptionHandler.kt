/*
 * When a thread dies with an uncaught exception, records heap and thread figures as Crashlytics
 * custom keys and logs a banner if MemoryStats flags low memory or many threads. It then publishes
 * an App Crash error event and passes the exception to the wrapped handler.
 */
package com.symerex.client.connect.core

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.util.MemoryStats
import com.symerex.client.crashlytics.Crashlytics

/**
 * The class to handle the exception (with the logging to Crashlytics)
 */
class MemoryAwareExceptionHandler(val crash: AppManagerTasks.CrashReportingTask, val defaultHandler: Thread.UncaughtExceptionHandler) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // generating memory statistics that will be passed into Crashlytics as user parameters.
        val runtime = Runtime.getRuntime()
        // Dividing bytes by 1048576 gives whole megabytes, truncated; for example, 300 MB total
        // with 100 MB free gives 200 MB used.
        val usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
        val maxHeapSizeInMB = runtime.maxMemory() / 1048576L
        // Measured against the maximum heap, not the currently allocated heap: a 512 MB max with
        // 200 MB used gives 312, even when freeMemory is far smaller.
        val availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB
        // An estimate of the live threads in the current thread's group.
        val threadCount = Thread.activeCount()
        val stats = MemoryStats(usedMemInMB, maxHeapSizeInMB, availHeapSizeInMB, threadCount)

        val usageStats = "Total/Used/Free Mb: $maxHeapSizeInMB/$usedMemInMB/$availHeapSizeInMB"
        Crashlytics.setCustomKey("memory_usage", usageStats)
        if (stats.isLowMemory) {
            AppManagerTasks.CrashReportingTask.logBanner("POTENTIAL OUT OF MEMORY! MEMORY IS VERY LOW - ONLY $availHeapSizeInMB Mb OUT OF $maxHeapSizeInMB Mb IS FREE!")
        }

        Crashlytics.setCustomKey("thread_count", threadCount.toString())
        if (stats.isThreadCountHigh) {
            AppManagerTasks.CrashReportingTask.logBanner("POTENTIAL THREAD ISSUE! THERE ARE $threadCount ACTIVE THREADS RIGHT NOW!")
        }

        // The event carries the exception message, which may be null, and EventHub's current
        // content.
        EventHub.getInstance().publish(ErrorEvent("App Crash", ex.message, "App Crash", EventHub.getInstance().currentContent))

        // Called last, so the keys and the event are recorded before default handling.
        defaultHandler.uncaughtException(thread, ex) // standard behaviour
    }
}
