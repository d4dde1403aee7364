/*
 * Stores a newly fetched usage summary and reports quota changes. It reads the previous summary
 * and the series-sync flag before replacing the stored data, then updates the manager's quota
 * type. When the old and new quota differ it emits a QuotaChange on recordingChanges.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.RecordingUsageSummary
import io.reactivex.rxjava3.functions.Consumer

class UsageSummaryHandler<T> : Consumer<Any> {
    private val userInitiated: Boolean

    constructor(userInitiated: Boolean) {
        this.userInitiated = userInitiated
    }

    override fun accept(o: Any) {
        val summary = o as RecordingUsageSummary
        // Read on entry, before this method sets the flag at its end; it decides isSeen below.
        val wasSeriesSyncCompleted = !RecordingManager.seriesSyncInProgress
        // Must be read before replaceUsageSummary, or the comparison would be against the new
        // summary itself.
        val oldUsage = RecordingManager.getRecordingUsageSummary()
        RecordingManager.recordingStorage.replaceUsageSummary(summary)
        RecordingManager.quotaType = RecordingManager.quotaTypeFor(summary)
        val oldQuota = RecordingManager.quotaTypeFor(oldUsage)
        val newQuota = RecordingManager.quotaTypeFor(summary)
        var quotaChange: QuotaChange?
        if (newQuota != oldQuota) {
            // Between different quota types, a higher level counts as an upgrade and a lower one
            // as a downgrade.
            quotaChange = if (newQuota.level() > oldQuota.level()) {
                QuotaChange(newQuota, oldQuota, QuotaChangeType.UPGRADE)
            } else {
                QuotaChange(newQuota, oldQuota, QuotaChangeType.DOWNGRADE)
            }
        } else if (QuotaType.FIXED === newQuota && QuotaType.FIXED === oldQuota) {
            // Here lastAllocatedTime holds the new summary's allotment and newAllocatedTime the
            // old one. For example, 600 after 300 gives UPGRADE, 300 after 600 gives DOWNGRADE,
            // and equal values give no change.
            val lastAllocatedTime = summary.time_alloted
            val newAllocatedTime = oldUsage.time_alloted
            quotaChange = if (lastAllocatedTime != newAllocatedTime) {
                if (lastAllocatedTime > newAllocatedTime) {
                    QuotaChange(QuotaType.FIXED, oldQuota, QuotaChangeType.UPGRADE)
                } else QuotaChange(QuotaType.FIXED, oldQuota, QuotaChangeType.DOWNGRADE)
            } else {
                null
            }
        } else {
            quotaChange = null
        }
        if (quotaChange != null) {
            // isActive marks a user-initiated refresh, and isSeen is true when no series sync was
            // in progress on entry.
            quotaChange.isActive = userInitiated
            quotaChange.isSeen = wasSeriesSyncCompleted
            RecordingManager.recordingChanges.onNext(quotaChange)
        }
        // This method only sets the flag to true, so later calls see isSeen false unless other
        // code clears it.
        if (!RecordingManager.seriesSyncInProgress) {
            RecordingManager.seriesSyncInProgress = true
        }
    }
}
