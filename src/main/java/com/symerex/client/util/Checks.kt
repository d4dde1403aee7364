/*
 * checkArgument and checkState throw IllegalArgumentException or IllegalStateException, with no
 * message, when the condition is false; the other members only forward to StringUtils.
 */
package com.symerex.client.util

/**
 * Precondition checks, and the same emptiness checks as [StringUtils].
 */
object Checks {
    @JvmStatic
    fun checkArgument(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }

    @JvmStatic
    fun checkState(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }

    /**
     * These only forward, so emptiness rules change in StringUtils, not here.
     */
    @JvmStatic fun hasText(value: CharSequence?): Boolean = StringUtils.hasText(value)
    @JvmStatic fun hasItems(value: Any?): Boolean = StringUtils.hasItems(value)
    @JvmStatic fun isEmpty(value: Any?): Boolean = StringUtils.isEmpty(value)
    @JvmStatic fun isNotEmpty(value: Any?): Boolean = StringUtils.isNotEmpty(value)
}
