package androidx.media3.exoplayer.drm

/** Listener of DRM session events: [i1] is told the window index and the media period of an event. */
interface b_2 {
    fun i1(windowIndex: Int, mediaPeriodId: Any?)

    /** The window index [a] and media period [b] an event belongs to. */
    class a_2(@JvmField val a: Int, @JvmField val b: Any?)
}
