package com.symerex.client.connect.core.recording

/**
 * The kind of cloud-DVR quota an account has; a move to a higher level is an upgrade.
 */
enum class QuotaType {
    ZERO, FIXED, UNLIMITED;

    fun level(): Int = ordinal
}
