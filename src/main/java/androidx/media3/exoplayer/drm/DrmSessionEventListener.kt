package androidx.media3.exoplayer.drm

/** Listener of DRM session events: [i1] is told the window index and the media period of an event. */
interface DrmSessionEventListener {
    fun i1(windowIndex: Int, mediaPeriodId: Any?)

    /** The window index [windowIndex] and media period [mediaPeriodId] an event belongs to. */
    class EventDispatcher(@JvmField val windowIndex: Int, @JvmField val mediaPeriodId: Any?)
}
