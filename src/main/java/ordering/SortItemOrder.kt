/*
 * Compares items by rank alone; key plays no part, so equal ranks give 0.
 */
package ordering

import ordering.SortItems.SortItem

/** Orders items by rank. */
class SortItemOrder : Comparator<SortItem> {
    override fun compare(first: SortItem, second: SortItem): Int = first.rank.compareTo(second.rank)
}
