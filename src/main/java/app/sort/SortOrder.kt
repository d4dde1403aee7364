package app.sort

/**
 * Ordering keys compared by app.schedule.SortComparator kinds 1 to 3.
 */
class SortOrder {
    /** A rank; the greater value ranks higher. */
    class Rank(@JvmField val value: Int) : Comparable<Rank> {
        override fun compareTo(other: Rank): Int = value.compareTo(other.value)
    }

    /** An entry at its position in a list. */
    class Entry(@JvmField val position: Int)

    /** A choice ordered by its priority, lower first. */
    class Option(@JvmField val priority: Int) {
        companion object {
            @JvmStatic
            fun compareOptions(first: Option, second: Option): Int = first.priority.compareTo(second.priority)
        }
    }
}
