/*
 * Data holder for a quota type transition. isActive and isSeen are declared in the body rather
 * than the constructor. As a result, equals, hashCode and copy ignore them.
 */
package com.symerex.client.connect.core.recording

/**
 * A data holder for information regarding quota changes
 */
data class QuotaChange(@JvmField val newQuotaType: QuotaType,
                       @JvmField val previousQuotaType: QuotaType,
                       val quotaChangeType: QuotaChangeType) {

    var isActive = false
    var isSeen = false

    val quotaType: QuotaType
        get() = newQuotaType

    val previousType: QuotaType
        get() = previousQuotaType

    val changeType: QuotaChangeType
        get() = quotaChangeType
}
