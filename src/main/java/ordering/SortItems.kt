package ordering

/** Items of a selection, ordered first by rank and then by key. */
class SortItems {
    /** One item: [rank] ranks it among the others, [key] decides among items of equal rank. */
    class SortItem(@JvmField val rank: Int, @JvmField val key: Int) {
        companion object {
            /** Orders two items by their keys. */
            @JvmStatic
            fun compare(first: SortItem, second: SortItem): Int = first.key.compareTo(second.key)
        }
    }
}
