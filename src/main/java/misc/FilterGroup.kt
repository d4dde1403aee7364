package misc

import app.scheduling.DefaultScheduler
import app.scheduling.EventStoreTask
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext

/**
 * Runnable whose arguments [kind] interprets. Kind 1 (DefaultScheduler.schedule): stores the event
 * and schedules its upload inside the scheduler's critical section, then reports to the callback
 * (null on success, the exception on failure).
 */
class FilterGroup(val target: Any?, val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {
    override fun run() {
        val scheduler = target as DefaultScheduler
        val callback = first as TransportScheduleCallback
        try {
            scheduler.uploader.runCriticalSection(EventStoreTask(scheduler, second as TransportContext, third as EventInternal))
            callback.onSchedule(null)
        } catch (e: Exception) {
            DefaultScheduler.LOGGER.warning("Error scheduling event " + e.message)
            callback.onSchedule(e)
        }
    }
}
