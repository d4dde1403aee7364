package ranking

import ordering.SortItems.SortItem

/** Orders items by rank; [kind] 3 is the one in use. */
class RankComparator(val kind: Int) : Comparator<SortItem> {
    override fun compare(first: SortItem, second: SortItem): Int = first.rank.compareTo(second.rank)
}
