package com.symerex.client.connect.core.media.constants

import java.util.Locale

/**
 * The media classes the player is set up for at start-up. Thumbnail templates are looked up by
 * ordinal (live, VOD, recording) and requested by the lower-case name.
 */
enum class SupportedMediaType {
    LIVE, VOD, RECORDING;

    override fun toString(): String = name.lowercase(Locale.ROOT)
}
