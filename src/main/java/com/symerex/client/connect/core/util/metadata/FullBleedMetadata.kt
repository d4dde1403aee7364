package com.symerex.client.connect.core.util.metadata

/**
 * The text lines of a full-bleed tile for one kind of content, plus the description read out by
 * accessibility services. Lines that a kind does not use stay null.
 */
class FullBleedMetadata(
    val type: Type,
    val primaryText: String?,
    val secondaryText: String? = null,
    val tertiaryText: String? = null,
    val accessibilityText: String? = null
) {
    enum class Type {
        SERIES,
        NETWORK,
        MOVIE,
        EPISODE
    }
}
