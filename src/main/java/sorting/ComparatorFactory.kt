package sorting

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Orders content: kind 1 by channel id, any other kind by start time, oldest first.
 */
class ComparatorFactory(val kind: Int) : Comparator<ContentData> {
    override fun compare(o1: ContentData, o2: ContentData): Int =
        if (kind == 1) compareValues(o1.channelId, o2.channelId) else o1.startTime.compareTo(o2.startTime)

    companion object {
        /** Newest start time first. */
        @JvmStatic
        fun createDateReverseChronologicalComparator(): Comparator<ContentData> =
            Comparator { a, b -> b.startTime.compareTo(a.startTime) }
    }
}
