package eas.alerts

import app.support.utils.TimeFormatter
import com.symerex.client.util.TimeUtils
import epg.EpgWindow
import epg.ProgramBatchLoader
import java.util.Date

/**
 * Maps a loaded item for its [target]; [kind] picks the use.
 */
class TimeProvider(val target: Any, val kind: Int) : rx.functions.Func1<Any, Any> {
    override fun call(value: Any): Any {
        when (kind) {
            // A program window gets its row label: its start time, after the day name once the
            // window starts tomorrow or later.
            1 -> {
                val fetcher = target as ProgramBatchLoader.WindowFetcher
                val window = value as EpgWindow
                val start = Date(window.startSeconds * 1000L)
                val time = TimeUtils.format("h:mm a", start)
                window.label = if (start.before(fetcher.loader.dayStart)) time else TimeFormatter.formatRelativeDay(start.time) + " " + time
                return window
            }
            else -> throw IllegalStateException("TimeProvider kind $kind")
        }
    }
}
