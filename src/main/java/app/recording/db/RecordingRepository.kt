/*
 * Declares the storage operations for recordings, series recordings, scheduled episodes and the
 * usage summary, which RecordingDatabase implements. Lookups taking a nullable String return an
 * empty list or null in RecordingDatabase when given null, except
 * getScheduledEpisodeBySharedRefId, which passes it to its query. Replace methods delete the old
 * rows before storing the new ones.
 */
package app.recording.db

import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.SeriesRecording

interface RecordingRepository {
    fun getRecordingIdsBySharedRefId(sharedRefId: String?): List<String>

    fun deleteScheduledEpisodesBySeriesIds(seriesIds: List<String>)

    fun getUsageSummary(): RecordingUsageSummary

    fun saveRecordings(recordings: Collection<Recording>)

    fun getActiveRecordingsForSeries(seriesId: String?, channelIds: ArrayList<String>): List<Recording>

    fun replaceAllRecordings(recordings: Collection<Recording>)

    fun getRecordingById(id: String?): Recording?

    fun clearAll()

    fun saveRecording(recording: Recording)

    fun removeRecordingsNotUpdatedSince(time: Long)

    fun removeScheduledEpisodesNotUpdatedSince(time: Long)

    fun replaceUsageSummary(recordingUsageSummary: RecordingUsageSummary)

    fun getScheduledEpisodeBySharedRefId(sharedRefId: String?): ScheduledEpisode?

    fun getSeriesRecordingById(id: String?): SeriesRecording?

    fun replaceSeriesRecordings(seriesRecordings: Collection<SeriesRecording>)

    fun deleteAllRecordings()

    fun deleteRecording(recording: Recording)

    fun deleteAllSeriesRecordings()

    fun deleteScheduledEpisodesBySeriesId(seriesId: String)

    /**
     * Series rules that allow repeats are not tracked per scheduled episode, so the stored
     * scheduled episodes of such a series are dropped when its rule is updated.
     */
    fun updateSeriesEpisodes(seriesId: String) = deleteScheduledEpisodesBySeriesId(seriesId)

    fun getRecordingIdsBySeriesId(seriesId: String?): List<String>

    fun getSeriesRecordingsBySeriesId(seriesId: String?): List<SeriesRecording>

    fun deleteSeriesRecording(seriesRecording: SeriesRecording)

    fun deleteAllScheduledEpisodes()

    fun getRecordingByProgramId(programId: String?): Recording?

    fun getAllSeriesRecordings(): Collection<SeriesRecording>

    fun saveSeriesRecording(seriesRecording: SeriesRecording)

    /**
     * RecordingDatabase deletes the listed series' episodes even when programs is empty.
     */
    fun replaceScheduledEpisodes(seriesIds: List<String>, programs: List<ScheduledEpisode>)

    fun getScheduledEpisodeByProgramId(programId: String): ScheduledEpisode?

    fun getSeriesRecordingIdsBySeriesId(seriesId: String?): List<String>
}
