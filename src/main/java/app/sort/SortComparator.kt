/*
 * Gathers comparators for several item types into one enum, and each constant delegates
 * Comparator<Any> to its own comparator. Each comparator casts its arguments to one type. A
 * constant must therefore sort only items of that type, or a ClassCastException is thrown.
 */
package app.sort

import androidx.media3.ui.TrackOptions
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.epg.ProgramEntry
import com.symerex.client.rest.data.Recording
import app.sort.TrackInfos
import java.util.Comparator

enum class SortComparator(
    private val comparator: Comparator<Any>
) : Comparator<Any> by comparator {

    TRACK_INFO(
        comparator = Comparator<Any> { a, b -> TrackInfos.TrackInfo.compareByScore(a as TrackInfos.TrackInfo, b as TrackInfos.TrackInfo) }
    ),
    /**
     * Sorts by descending option.b, breaking ties with ascending c, then ascending d.
     */
    DIALOG_FILTER(
        comparator = compareByDescending<TrackOptions.TrackOption> { option -> option.b }
            .thenBy { option -> option.c }
            .thenBy { option -> option.d } as Comparator<Any>
    ),
    /**
     * Earliest program start time first.
     */
    EPG(
        comparator = compareBy<ProgramEntry> { it.program.startTime } as Comparator<Any>
    ),
    UNTITLED(
        // newest first; Long.MIN_VALUE means no sort time, so the content's own timestamp is used
        comparator = Comparator<Any> { a, b ->
            val first = a as ContentData
            val second = b as ContentData
            val secondTime = ContentDataUtils.getOriginalAirDate(second)
            // For example, items with air dates 100 and 200 sort as 200 then 100. An item with no
            // air date but timestamp 150 falls between them.
            val firstTime = ContentDataUtils.getOriginalAirDate(first)
            (if (secondTime == Long.MIN_VALUE) second.timestamp else secondTime)
                .compareTo(if (firstTime == Long.MIN_VALUE) first.timestamp else firstTime)
        }
    ),
    /**
     * Earliest recording start_time first.
     */
    RECORDING(
        comparator = compareBy<Recording> { it.start_time } as Comparator<Any>
    ),
}
