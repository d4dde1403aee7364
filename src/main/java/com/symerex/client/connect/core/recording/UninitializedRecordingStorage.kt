/*
 * Implements RecordingRepository without storing anything. Every write is a no-op, and every read
 * returns null, an empty list or a new empty usage summary. Each read except getUsageSummary first
 * calls ensureInitialized. That call reports an illegal state, but only when the login status
 * differs from the one seen at the last report.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.SeriesRecording
import app.connect.component.ConnectComponentImpl
import app.recording.db.RecordingRepository

/**
 * A [RecordingRepository] that is not initialized.
 *
 *
 * Logs an illegal state whenever the login status changes.
 */
class UninitializedRecordingStorage : RecordingRepository {

    /**
     * Shared by every instance, so a report from one instance silences repeats from the others
     * until the login status changes.
     */
    companion object {
        // Login status seen at the last reported illegal state
        private var lastLoginStatus: LoginStatus? = null
    }

    /**
     * Example: reads under status A report once, and further reads under A stay silent. Switching
     * to B reports, and going back to A reports again, since only the last status is kept. If the
     * current status is null, every call reports, because lastLoginStatus stays null. The app
     * dependencies must be a ConnectComponentImpl, or the cast throws.
     */
    private fun ensureInitialized() {
        val loginStatus = ((AppManager.getAppDependencies() as ConnectComponentImpl).getLoginController()).loginStatus
        if (lastLoginStatus == null || loginStatus != lastLoginStatus) {
            lastLoginStatus = loginStatus
            ClientUtils.reportIllegalState("RecordingStorage not initialized.")
        }
    }

    /**
     * Writes skip ensureInitialized, so their data is dropped without any report.
     */
    override fun replaceSeriesRecordings(c: Collection<SeriesRecording>) {}

    override fun saveRecording(recording: Recording) {}

    override fun deleteRecording(recording: Recording) {}

    override fun deleteAllRecordings() {}

    override fun getRecordingById(recordingId: String?): Recording? {
        ensureInitialized()
        return null
    }

    override fun getRecordingByProgramId(where: String?): Recording? {
        ensureInitialized()
        return null
    }

    override fun getRecordingIdsBySeriesId(seriesId: String?): List<String> {
        ensureInitialized()
        return emptyList()
    }

    override fun getRecordingIdsBySharedRefId(seriesId: String?): List<String> {
        ensureInitialized()
        return emptyList()
    }

    override fun replaceAllRecordings(recordings: Collection<Recording>) {}

    override fun saveRecordings(recordings: Collection<Recording>) {}

    override fun removeRecordingsNotUpdatedSince(l: Long) {}

    override fun getSeriesRecordingById(seriesRecordingId: String?): SeriesRecording? {
        ensureInitialized()
        return null
    }

    override fun getSeriesRecordingsBySeriesId(seriesId: String?): List<SeriesRecording> {
        ensureInitialized()
        return emptyList()
    }

    override fun getSeriesRecordingIdsBySeriesId(seriesId: String?): List<String> {
        ensureInitialized()
        return emptyList()
    }

    override fun getAllSeriesRecordings(): Collection<SeriesRecording> {
        ensureInitialized()
        return emptyList()
    }

    override fun saveSeriesRecording(seriesRecording: SeriesRecording) {}

    override fun deleteSeriesRecording(seriesRecording: SeriesRecording) {}

    override fun deleteAllSeriesRecordings() {}

    override fun replaceScheduledEpisodes(
        seriesIds: List<String>,
        programs: List<ScheduledEpisode>
    ) {
    }

    override fun getScheduledEpisodeBySharedRefId(seriesId: String?): ScheduledEpisode? {
        ensureInitialized()
        return null
    }

    override fun getScheduledEpisodeByProgramId(programId: String): ScheduledEpisode? {
        ensureInitialized()
        return null
    }

    override fun removeScheduledEpisodesNotUpdatedSince(epochSeconds: Long) {}

    override fun deleteScheduledEpisodesBySeriesIds(seriesIds: List<String>) {}

    override fun deleteAllScheduledEpisodes() {}

    override fun deleteScheduledEpisodesBySeriesId(seriesId: String) {}

    /**
     * Returns a new empty summary on each call and, unlike the other reads, never reports.
     */
    override fun getUsageSummary(): RecordingUsageSummary {
        return RecordingUsageSummary()
    }

    override fun replaceUsageSummary(usageSummary: RecordingUsageSummary) {

    }

    /**
     * Both arguments are ignored, and the result is always empty.
     */
    override fun getActiveRecordingsForSeries(
        seriesGroupId: String?,
        limitWithContentProviderId: ArrayList<String>
    ): List<Recording> {
        ensureInitialized()
        return emptyList()
    }

    override fun clearAll() {}
}
