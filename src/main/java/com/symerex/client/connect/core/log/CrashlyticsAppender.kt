package com.symerex.client.connect.core.log

import com.symerex.client.crashlytics.Crashlytics
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Layout
import org.apache.log4j.spi.LoggingEvent

/** Adds the log lines of the levels added with [addLevel] to the Crashlytics log of a crash report. */
class CrashlyticsAppender(layout: Layout) : AppenderSkeleton() {

    private val levels = HashSet<String>()

    init {
        this.layout = layout
    }

    fun addLevel(level: String) {
        levels.add(level)
    }

    override fun append(event: LoggingEvent) {
        if (event.getLevel().toString() in levels) Crashlytics.log(layout.format(event))
    }

    override fun close() {}

    override fun requiresLayout(): Boolean = true
}
