package performance

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.performance.DevTaskPerformanceEvent
import com.symerex.client.connect.core.sequencer.tasks.PerfLoggingTask

/**
 * Times are epoch milliseconds. The single-name constructor uses -1 to mean "not yet recorded".
 */
class PerformanceTask {
    var startTime = 0L
    var endTime = 0L
    val name: String
    var category = ""
    var tags = ""

    /**
     * Create a new instance of <code>PerformanceTask</code>
     */
    constructor(name: String) {
        startTime = -1
        endTime = -1
        this.name = name
    }

    constructor(startTime: Long, endTime: Long, name: String) {
        this.startTime = startTime
        this.endTime = endTime
        this.name = name
    }

    /**
     * This method will add the passed tag to the current tags String.
     * Each tag is added with a prefix of "-".
     *
     * @param value The tag to append.
     */
    fun addTag(value: String) {
        // Each tag adds a leading "-": tags "a" then "b" give "-a-b", and the reported name
        // becomes "name-a-b".
        tags = "$tags-$value"
    }

    /**
     * Record the end time of the performance session
     */
    fun recordEnd() {
        endTime = System.currentTimeMillis()
        EventHub.getInstance().debug(LOG_TAG, "Track task end: $name")
    }

    /**
     * Finish the task for reporting.
     *
     * Records the end time and reports the performance task values.
     */
    fun finish() {
        // The end time is recorded before reporting, so the event carries it.
        recordEnd()
        report()
    }

    fun recordStart() {
        startTime = System.currentTimeMillis()
        EventHub.getInstance().debug(LOG_TAG, "Track task start: $name")
    }

    /**
     * Report the task to the event hub. The task is only sent if AppConfig.devMode is set.
     */
    fun report() {

        // Outside dev mode nothing is published, although recordStart and recordEnd still log.
        if (!PerfLoggingTask.perfLoggingEnabled) return

        val updatedName = name + tags

        // The event gets this task itself, not a snapshot, so later changes to the fields can show
        // up in it.
        val event: DevTaskPerformanceEvent = DevTaskPerformanceEvent(updatedName, this)
        EventHub.getInstance().debug(LOG_TAG, "Send Task Performance Event: $updatedName")
        EventHub.getInstance().publish(event)
    }

    companion object {
        private const val LOG_TAG = "Performance"
    }
}
