package com.symerex.client.connect.tv.hpt.model

/** The call to action an HPT ad carries, parsed from its callToAction text. */
enum class HPTCallToAction {
    MORE_INFO,
    WATCH_NOW,
    DIRECT_TUNE,
    NONE;

    companion object {
        /** Matches the enum name ignoring case; null for an unknown or empty value. */
        fun fromString(value: String): HPTCallToAction? =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
