package com.symerex.client.connect.core.media.blackout

/**
 * The blackout policy for what is playing: nothing, an image or text shown over the video, other
 * media played instead, or an error. [value] is the image URL, text or media id of the policy.
 */
data class Blackout(val type: Type, val value: String? = null) {

    enum class Type {
        NONE, IMAGE, MEDIA, TEXT, ERROR
    }
}
