/*
 * Orders several kinds of schedule and sort items, with kind choosing the rule; mismatched item
 * types fail with ClassCastException.
 */
package app.schedule

import loaders.EncodedMessage
import app.sort.SortOrder
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import java.util.Collections

class SortComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        return when (kind) {
            0 -> {
                val firstItem = first as EncodedMessage
                val secondItem = second as EncodedMessage
                val componentResult = firstItem.group.compareTo(secondItem.group)
                // Group decides first, and id only breaks ties between equal groups.
                if (componentResult == 0) firstItem.id.compareTo(secondItem.id) else componentResult
            }

            1 -> {
                val firstRank = first as List<SortOrder.Rank>
                val secondRank = second as List<SortOrder.Rank>
                // Lists are compared by their largest rank only, and an empty list makes
                // Collections.max throw NoSuchElementException.
                val firstMax = Collections.max(firstRank)
                val secondMax = Collections.max(secondRank)
                firstMax.compareTo(secondMax)
            }

            2 -> {
                val firstList = first as List<SortOrder.Entry>
                val secondList = second as List<SortOrder.Entry>
                // Only the first entry's position counts, and an empty list throws
                // IndexOutOfBoundsException.
                val firstData = firstList[0]
                val secondData = secondList[0]
                firstData.position.compareTo(secondData.position)
            }

            3 -> SortOrder.Option.compareOptions(
                first as SortOrder.Option,
                second as SortOrder.Option
            )

            4 -> {
                val firstRecording = first as Recording
                val secondRecording = second as Recording
                // Earlier start_time sorts first. The ProgramData branch works the same way and is
                // used by every kind not listed above.
                firstRecording.start_time.compareTo(secondRecording.start_time)
            }

            else -> {
                val firstProgram = first as ProgramData
                val secondProgram = second as ProgramData
                firstProgram.start_time.compareTo(secondProgram.start_time)
            }
        }
    }
}
