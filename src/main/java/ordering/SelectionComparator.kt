package ordering

import ordering.SortItems.SortItem

/** Orders the selected items by key, as [SortItem.compare]; [kind] 1 is the one in use. */
class SelectionComparator(val kind: Int) : Comparator<SortItem> {
    override fun compare(first: SortItem, second: SortItem): Int = SortItem.compare(first, second)
}
