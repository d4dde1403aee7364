package androidx.media3.ui

/** Holder of the track options a track dialog lists. */
class TrackOptions {
    /** One track option; the track dialogs order options by these four keys. */
    class TrackOption(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: Int, @JvmField val d: Int)
}
