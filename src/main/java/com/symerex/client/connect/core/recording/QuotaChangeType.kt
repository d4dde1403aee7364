/*
 * Two-valued enum for whether a quota change goes up or down.
 */
package com.symerex.client.connect.core.recording

enum class QuotaChangeType {
    UPGRADE, DOWNGRADE
}
