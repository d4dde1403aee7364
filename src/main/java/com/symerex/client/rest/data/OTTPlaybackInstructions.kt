package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

/**
 * How to launch one OTT provider's app: one deep link instruction per device type.
 */
data class OTTPlaybackInstructions(
    @SerializedName("playback_instruction") var playbackInstruction: List<OTTDeeplinkInstruction>? = null
)
