package androidx.media3.ui

/** Holder of the track options a track dialog lists. */
class v_2 {
    /** One track option; the track dialogs order options by these four keys. */
    class b_2(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: Int, @JvmField val d: Int)
}
