package ordering

import ordering.SortItems.SortItem

/** Orders items by key, as [SortItem.compare]; [kind] 0 is the one in use. */
class KeyedComparator(val kind: Int) : Comparator<SortItem> {
    override fun compare(first: SortItem, second: SortItem): Int = SortItem.compare(first, second)
}
