package ordering

import ordering.SortItems.SortItem

/** Orders items by rank; [kind] 2 is the one in use. */
class SortItemComparator(val kind: Int) : Comparator<SortItem> {
    override fun compare(first: SortItem, second: SortItem): Int = first.rank.compareTo(second.rank)
}
