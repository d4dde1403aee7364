package com.symerex.client.connect.core.media.session

/**
 * Where a media session stands. Callers branch on the ordinals, so the order is fixed: stopped,
 * authorizing, starting, restarting, playing.
 */
enum class State {
    STOPPED,
    AUTHORIZING_PLAYBACK,
    STARTING_PLAYBACK,
    RESTARTING_PLAYBACK,
    PLAYING
}
