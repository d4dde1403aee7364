/*
 * Gathers recording entries for one content item from its stored recordings, scheduled episodes
 * and series rules, then returns the entry with the lowest start time. findEarliestEntry picks its
 * sources by data type. Shared refs are looked up by shared ref id. Other types try lite program
 * data first, then a direct recording, then program data. Each status passes through addEntry,
 * which drops incomplete entries and notes whether any non-scheduled status was seen. Once one has
 * been seen, the series checks are skipped. Entries stay on the instance, so each call adds to
 * those already collected.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.symerex.client.util.TimeUtils

/**
 * Collects the recording entries that apply to a content item and resolves the one with the
 * earliest start time.
 */
internal class RecordingStatusResolver(
    private val contentData: ContentData,
    private val recordingMan: RecordingManager
) {

    /**
     * The three content sources are read once at construction.
     */
    private val programData: ProgramData? = contentData.programData
    private val recording: Recording? = contentData.recording
    private val liteProgramData: LiteProgramData? = contentData.liteProgramData
    private val entries = mutableListOf<RecordingEntry>()
    /**
     * This is always true, so each !initialCheck || !hasNonScheduled test reduces to whether no
     * non-scheduled entry has been added yet.
     */
    private val initialCheck = true
    /**
     * addEntry sets this the first time an accepted entry has a status other than scheduled.
     * Nothing clears it.
     */
    private var hasNonScheduled: Boolean = false

    /**
     * addScheduledEpisode divides millisecond episode times by 1000 before building an entry. The
     * series branches compare start times against TimeUtils.currentTimeSeconds.
     */
    data class RecordingEntry(val status: String, val startTime: Long)

    fun addEntry(entry: RecordingEntry) {
        val status = entry.status
        /**
         * An entry with an empty status or a start time of zero or less is dropped. It then
         * neither counts toward the minimum nor sets hasNonScheduled.
         */
        if (status.isNotEmpty() && entry.startTime > 0) {
            entries.add(entry)
            if (!hasNonScheduled && status != "scheduled") {
                hasNonScheduled = true
            }
        }
    }

    fun addRecording(recording: Recording) {
        // A finished or ongoing recording is reported by its timing, and only otherwise by its
        // stored recording_status. If that stored status is empty, addEntry drops the entry.
        val status = when {
            RecordingUtils.isRecordingFinished(recording) -> "completed"
            RecordingUtils.isOngoing(recording) -> "ongoing"
            else -> recording.recording_status
        }
        addEntry(RecordingEntry(status, recording.start_time))
    }

    fun addScheduledEpisode(episode: ScheduledEpisode?) {
        if (episode != null) {
            val now = TimeUtils.currentTimeMillis()
            // Times are compared in milliseconds, and both boundaries count as ongoing. For
            // example, with start 1000 and end 2000, now 500 is scheduled, 1500 is ongoing and
            // 2500 is completed.
            val status = when {
                now > episode.program_end_time -> "completed"
                now < episode.program_start_time -> "scheduled"
                else -> "ongoing"
            }
            // The start time is converted from milliseconds to seconds, so 90000 becomes 90.
            addEntry(RecordingEntry(status, episode.program_start_time / 1000))
        }
    }

    fun findEarliestEntry(): RecordingEntry? {
        val dataType = contentData.dataType
        // Shared refs and their search hits are resolved through episodes keyed by shared ref id.
        // All other types take the else branch.
        if (dataType == ContentData.Type.SHARED_REF
            || dataType == ContentData.Type.SHARED_REF_SEARCH_HIT) {
            val sharedRefId = contentData.getSharedRefId()
            val scheduledEpisodes = RecordingUtils.getRecordingsForSharedRef(sharedRefId)
            // A completed recording is preferred over an ongoing one, and an ongoing one over a
            // scheduled one. Only the first match becomes an entry.
            val recording = if (scheduledEpisodes.isNotEmpty()) {
                // Recordings can be in different states.
                RecordingUtils.getFirstCompletedRecording(scheduledEpisodes)
                    ?: RecordingUtils.getFirstOnGoingRecording(scheduledEpisodes)
                    ?: RecordingUtils.getFirstScheduledRecording(scheduledEpisodes)
            } else {
                null
            }
            if (recording != null) {
                addRecording(recording)
            }

            // The series lookup runs only while no non-scheduled entry exists, so a completed or
            // ongoing recording found above ends the search.
            if (!initialCheck || !hasNonScheduled) {
                val seriesId = contentData.groupKey
                if (!seriesId.isNullOrEmpty()) {
                    // Check if this is a series recording
                    val seriesRecordings = recordingMan.recordingStorage
                        .getSeriesRecordingsBySeriesId(seriesId)
                    if (seriesRecordings.isNotEmpty()) {
                        // Channel ids come from every series rule for the series, while the repeat
                        // setting is read from the first rule only.
                        val channelIds = seriesRecordings.map { it.channel_id }
                        // Check if series allows repeat recordings
                        val firstSeriesRec = seriesRecordings.first()
                        // Check for scheduled episode if series doesn't allow repeats
                        if (!firstSeriesRec.allow_repeat_recording
                            && ClientUtils.isScheduledRecordingApiEnabled()) {
                            // When repeats are disallowed and the scheduled recording API is
                            // enabled, only the stored episode for this shared ref is used.
                            // Children and hinted refs are then ignored.
                            val sharedRefId = contentData.getSharedRefId()
                            val scheduledEpisode = recordingMan.recordingStorage
                                .getScheduledEpisodeBySharedRefId(sharedRefId)
                            if (scheduledEpisode != null) {
                                addScheduledEpisode(scheduledEpisode)
                            }
                        } else {
                            // Check each child to see if recording it is part of the series
                            val children = contentData.getChildren()
                            if (children.isNotEmpty()) {
                                // Only program children on a channel covered by the series rules
                                // are kept.
                                val childPrograms = children.filter { childData ->
                                    "program".equals(childData.refType, true)
                                        && channelIds.contains(childData.getChannelId())
                                }
                                for (childData in childPrograms) {
                                    // Future children become scheduled entries and children airing
                                    // now become ongoing ones. Other children add nothing.
                                    if (childData.isFuture) {
                                        val entry = RecordingEntry(
                                            "scheduled", childData.startTime)
                                        addEntry(entry)
                                    } else if (childData.isAiringNow) {
                                        val entry = RecordingEntry(
                                            "ongoing", childData.startTime)
                                        addEntry(entry)
                                    }
                                }
                            } else {
                                // Hinted asset refs are read only when the item has no children.
                                val hintedRefs = contentData.getHintedAssetRefs()
                                if (hintedRefs.isNotEmpty()) {
                                    val currentTime = TimeUtils.currentTimeSeconds()
                                    val matchingRefs = hintedRefs.filter { assetRef ->
                                        "program".equals(assetRef.ref_type, true)
                                            && channelIds.contains(assetRef.channel_id)
                                    }
                                    for (assetRef in matchingRefs) {
                                        val startTime = assetRef.start_time
                                        // A ref that has not started is scheduled. A started ref
                                        // stays ongoing while end_time is at or after now. For
                                        // example, with now at 500, start 600 is scheduled, start
                                        // 400 with end 500 is ongoing, and start 400 with end 450
                                        // is skipped.
                                        if (startTime > currentTime) {
                                            val entry = RecordingEntry(
                                                "scheduled",
                                                startTime
                                            )
                                            addEntry(entry)
                                        } else if (assetRef.end_time >= currentTime) {
                                            val entry = RecordingEntry(
                                                "ongoing",
                                                startTime
                                            )
                                            addEntry(entry)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            val liteProgramData = this.liteProgramData
            // Lite program data takes precedence over both the direct recording and program data.
            if (liteProgramData != null) {
                val liteId = liteProgramData.id
                val recordingForProgram = RecordingUtils.getRecordingForProgram(liteId)
                if (recordingForProgram != null) {
                    addRecording(recordingForProgram)
                }

                if (!initialCheck || !hasNonScheduled) {
                    addSeriesEpisode(liteId, liteProgramData.seriesId, liteProgramData.channelId, liteProgramData.startTime, liteProgramData.endTime)
                }
            } else {
                // A direct recording is added without any series lookup.
                if (recording != null) {
                    addRecording(recording)
                } else if (programData != null) {
                    val detailsId = programData.id
                    val recordingForProgram = RecordingUtils.getRecordingForProgram(detailsId)
                    if (recordingForProgram != null) {
                        addRecording(recordingForProgram)
                    }

                    if (!initialCheck || !hasNonScheduled) {
                        addSeriesEpisode(detailsId, programData.series_id, programData.channel_id, programData.start_time, programData.end_time)
                    }
                }
            }
        }

        // Returns null when no entry was accepted, and on equal start times the entry added first
        // wins. For example, (ongoing, 100) and (scheduled, 200) yield the ongoing entry.
        return entries.minWithOrNull(Comparator { o1, o2 -> o1.startTime.compareTo(o2.startTime) })
    }

    /**
     * Adds at most one entry for a single program, based on its series rules. Nothing is added
     * when seriesId is null or empty or when the series has no rules.
     */
    fun addSeriesEpisode(
        programId: String,
        seriesId: String?,
        channelId: String,
        startTime: Long,
        endTime: Long
    ) {
        // Check if Program is part of a series.
        if (!seriesId.isNullOrEmpty()) {
            val seriesRecordings = RecordingUtils.getSeriesRecordings(seriesId)

            if (seriesRecordings.isNotEmpty()) {
                // Check if series allows repeat recordings
                val firstSeriesRec = seriesRecordings.first()
                // Check for scheduled episode if series doesn't allow repeats
                if (!firstSeriesRec.allow_repeat_recording
                    && ClientUtils.isScheduledRecordingApiEnabled()) {
                    // When repeats are disallowed and the scheduled recording API is enabled, the
                    // stored episode for programId is the only source.
                    val scheduledEpisode = recordingMan.recordingStorage
                        .getScheduledEpisodeByProgramId(programId)
                    if (scheduledEpisode != null) {
                        addScheduledEpisode(scheduledEpisode)
                    }
                } else {
                    val channelIds = seriesRecordings.map { it.channel_id }
                    // Check if this program channel is included in series rules
                    if (channelIds.contains(channelId)) {
                        // Airing time is classified only for a program on a channel named by some
                        // series rule.
                        val currentTime = TimeUtils.currentTimeSeconds()
                        // Ongoing runs from the start time up to, but not including, the end time.
                        // For example, with now at 500, start 400 with end 600 is ongoing, start
                        // 700 is scheduled, and start 400 with end 500 adds nothing.
                        if (startTime <= currentTime && currentTime < endTime) {
                            addEntry(RecordingEntry("ongoing", startTime))
                        } else  if (startTime > currentTime){
                            addEntry(RecordingEntry("scheduled", startTime))
                        }
                    }
                }
            }
        }
    }
}
