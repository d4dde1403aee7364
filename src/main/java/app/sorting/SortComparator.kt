package app.sorting

import androidx.media3.ui.TrackOptions
import app.recents.RecentsEntry
import app.recents.RecentsRepositoryImpl
import channels.ChannelList.Channel
import com.google.common.collect.ComparisonChain
import com.symerex.client.connect.core.models.SeriesInfoModel
import com.symerex.client.rest.data.Recording
import lists.ValueList.ListEntry
import ordering.KeyedComparator
import ordering.SelectionComparator
import ordering.SortItemComparator
import ordering.SortItemOrder
import ordering.SortItems.SortItem
import org.slf4j.Logger
import ranking.RankComparator
import java.util.Collections

/**
 * Custom comparator for sorting various data types.
 *
 * This comparator performs sorting based on the specified sort kind which corresponds
 * to different data types or logic. It handles cases such as byte array comparison,
 * nested list comparison, sort item comparison, track comparison, and recording details
 * comparison based on the specified [sortKind].
 *
 * @property sortKind An integer value representing the sort kind.
 */
class SortComparator(
    val sortKind: Int,
) : Comparator<Any> {
    /** Compares two objects based on the sort kind. */
    @Suppress("CyclomaticComplexMethod", "LongMethod", "ComplexCondition", "NestedBlockDepth")
    override fun compare(o1: Any, o2: Any): Int {
        // Each kind expects both arguments to be of one type; a mismatch throws ClassCastException
        // on the cast.
        return when (sortKind) {
            SORT_KIND_BYTE_ARRAY -> {

                // Byte Array Comparison:
                // Compares two arrays by length, then byte by byte as signed values.
                // Params: o1, o2 : Objects of type ByteArray to compare.
                val a1 = o1 as ByteArray
                val a2 = o2 as ByteArray

                // Shorter arrays sort first regardless of content; equal lengths compare element
                // by element.
                if (a1.size == a2.size) {
                    a1.indices.forEach { i ->
                        if (a1[i] != a2[i]) {
                            // Bytes widen to Int before subtracting, so the result stays in
                            // -255..255 and cannot overflow, e.g. 5 - (-3) = 8.
                            return a1[i] - a2[i]
                        }
                    }
                    0
                } else {
                    a1.size - a2.size
                }
            }
            SORT_KIND_NESTED_LIST -> {

                // Nested List Comparison:
                // Compares two lists of SortItem objects by their maximum items and their sizes.
                // Params: o1, o2 : Objects of type List<SortItem> to compare.
                @Suppress("UNCHECKED_CAST")
                val tag1 = o1 as List<SortItem>
                @Suppress("UNCHECKED_CAST")
                val tag2 = o2 as List<SortItem>

                // Collections.max throws NoSuchElementException on an empty list, so both lists
                // must hold at least one item.
                val max1 = Collections.max(tag1, SortItemComparator(2))
                val max2 = Collections.max(tag2, SortItemOrder())

                val level = RankComparator(3).compare(max1, max2)

                // Rank of the largest items decides first, then list size, then the selected
                // maximum items.
                ComparisonChain.start()
                    .compare(level, 0)
                    .compare(tag1.size, tag2.size)
                    .compare(
                        Collections.max(tag1, KeyedComparator(0)),
                        Collections.max(tag2, SortComparator(SORT_KIND_SORT_ITEM)),
                        SelectionComparator(1),
                    ).result()
            }
            SORT_KIND_SORT_ITEM -> {

                // Sort Item Comparison:
                // Compares two SortItem objects.
                // Params: o1, o2 : Objects of type SortItem to compare.
                val sort1 = o1 as SortItem
                val sort2 = o2 as SortItem

                SortItem.compare(sort1, sort2)
            }
            SORT_KIND_LIST_COMPARATOR -> {

                // List Comparator:
                // Compares two ListEntry objects based on their values.
                // Params: o1, o2 : Objects of type ListEntry to compare.
                val li1 = o1 as ListEntry
                val li2 = o2 as ListEntry

                // Plain subtraction can overflow for values far apart in sign, which would flip
                // the order.
                li1.value - li2.value
            }
            SORT_KIND_CHANNEL -> {

                // Channel Sorting:
                // Compares two Channel objects based on their channel number.
                // Params: o1, o2 : Objects of type Channel to compare.
                val channel1 = o1 as Channel
                val channel2 = o2 as Channel

                // Integer.compare avoids the overflow that subtracting channel numbers could
                // cause.
                Integer.compare(channel1.data.number, channel2.data.number)
            }
            SORT_KIND_TRACKS -> {
                // Track Comparison:
                // Compares two track entries in descending order.
                // Params: o1, o2 : Objects of type TrackOptions.TrackOption to compare.
                val track1 = o1 as TrackOptions.TrackOption
                val track2 = o2 as TrackOptions.TrackOption

                // Arguments are swapped on every key, so larger a, then c, then d come first.
                var delta = Integer.compare(track2.a, track1.a)
                if (delta == 0) {
                    delta = track2.c.compareTo(track1.c)
                    if (delta == 0) {
                        track2.d.compareTo(track1.d)
                    } else {
                        delta
                    }
                } else {
                    delta
                }
            }
            SORT_KIND_RECENTS -> {
                // Recents Sorting:
                // Compares two RecentsEntry objects by descending creation_time.
                // Params: o1, o2 : Objects of type RecentsEntry to compare.
                val recent1 = o1 as RecentsEntry
                val recent2 = o2 as RecentsEntry
                // Swapped arguments give newest creation_time first.
                recent2.item.creation_time.compareTo(recent1.item.creation_time)
            }
            SORT_KIND_RECORDING -> {

                // Recording Sorting:
                // Compares two Recording objects by expiry time; recordings without one sort last.
                // Params: o1, o2 : Objects of type Recording to compare.
                val recording1 = o1 as Recording
                val recording2 = o2 as Recording

                val expiry1 = recording1.expiry_time
                // An expiry_time of 0 means no expiry; such recordings go after every dated one.
                if (expiry1 != 0L) {
                    val expiry2 = recording2.expiry_time
                    if (expiry2 == 0L) -1 else expiry1.compareTo(expiry2)
                } else {
                    // Two undated recordings compare equal; an undated one sorts after a dated one.
                    if (recording2.expiry_time == 0L) 0 else 1
                }
            }
            else -> {

                val recents1 = o1 as RecentsEntry
                val recents2 = o2 as RecentsEntry

                val logger: Logger = RecentsRepositoryImpl.log
                // Any kind not listed above falls back to newest-first recents ordering.
                recents2.item.creation_time.compareTo(recents1.item.creation_time)
            }
        }
    }

    companion object {
        // Define names for Sort Kind types.
        const val SORT_KIND_BYTE_ARRAY: Int = 0
        const val SORT_KIND_NESTED_LIST: Int = 1
        const val SORT_KIND_SORT_ITEM: Int = 2
        const val SORT_KIND_LIST_COMPARATOR: Int = 3
        const val SORT_KIND_CHANNEL: Int = 4
        const val SORT_KIND_TRACKS: Int = 5
        const val SORT_KIND_RECENTS: Int = 6
        const val SORT_KIND_RECORDING: Int = 7
    }
}
