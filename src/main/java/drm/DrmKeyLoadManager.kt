package drm

/** Holds the DRM key request of the current playback session; logout drops it. */
object DrmKeyLoadManager {
    @JvmField
    var lastKeyRequest: Any? = null
}
