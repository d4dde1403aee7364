package app.sort

/** Holder of track infos that [SortComparator.TRACK_INFO] orders. */
class g_2 {
    /** A track info ranked by its score [a]. */
    class i_2(@JvmField val a: Int) {
        companion object {
            /** Orders two track infos by score, lower first. */
            @JvmStatic
            fun c(first: i_2, second: i_2): Int = first.a.compareTo(second.a)
        }
    }
}
