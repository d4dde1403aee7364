package app.sort

/** Holder of track infos that [SortComparator.TRACK_INFO] orders. */
class TrackInfos {
    /** A track info ranked by its [score]. */
    class TrackInfo(@JvmField val score: Int) {
        companion object {
            /** Orders two track infos by score, lower first. */
            @JvmStatic
            fun compareByScore(first: TrackInfo, second: TrackInfo): Int = first.score.compareTo(second.score)
        }
    }
}
