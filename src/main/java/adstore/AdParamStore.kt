package adstore

import media.MediaInitParams

/** The ad parameters of the current media session, published by InitMediaTask at startup. */
object AdParamStore {
    @JvmField
    var currentParams: MediaInitParams? = null
}
