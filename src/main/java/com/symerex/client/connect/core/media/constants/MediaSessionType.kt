package com.symerex.client.connect.core.media.constants

/**
 * Which player a media session drives: the full-screen main player, or an inline player (PIP in an
 * info module, RECENT inside a card) that plays over the main one.
 */
enum class MediaSessionType {
    MAIN, PIP, RECENT;

    /** Inline players draw their surface over the main player's video. */
    fun usesOverlay(): Boolean = this != MAIN

    /** Inline previews of a channel; only the main session is measured as a viewing session. */
    fun isLinear(): Boolean = this != MAIN
}
