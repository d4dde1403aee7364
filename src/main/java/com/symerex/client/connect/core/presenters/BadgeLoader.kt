/*
 * Computes badge data off the UI thread as a Callable, switching on kind between two unrelated
 * jobs. Kind 0 builds a BadgeInfo for a content item: shared-ref types aggregate airing state,
 * recordings and watch progress across their children or hinted asset refs, while other types read
 * them from the item directly. Any other kind turns an emergency alert into an AlertInfo, falling
 * back to a localized string. The source and payload are untyped and cast per kind, so a caller
 * must pair them correctly.
 */
package com.symerex.client.connect.core.presenters

import alert.AlertInfo
import alert.EasAlertService
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import java.util.concurrent.Callable
import app.recents.RecentsEntry

class BadgeLoader(
    val kind: Int,
    val source: Any,
    val payload: Any
) : Callable<Any?> {
    /**
     * Returns the finished BadgeInfo or AlertInfo; a mismatched source or payload type throws
     * ClassCastException.
     */
    override fun call(): Any {
        return when (kind) {
            0 -> {
                val presenter = source as BadgePresenter
                val content = payload as ContentData
                val builder = presenter.subscriptions
                // Content types at ordinals 8 and 9 are resolved through their shared-ref assets
                val dataTypeOrdinal = content.dataType?.ordinal
                val usesSharedRefs = dataTypeOrdinal == 8 || dataTypeOrdinal == 9
                val info = BadgeInfo()
                if (usesSharedRefs) {
                    var isLive: Boolean
                    var isUpcoming: Boolean
                    var hasVod = false
                    var isCatchup: Boolean
                    // Loaded children are preferred; hinted asset refs with raw times are the
                    // fallback when no children exist.
                    if (content.getChildren().isNotEmpty()) {
                        isLive = false
                        isUpcoming = false
                        isCatchup = false
                        // A finished recording anywhere under the shared ref suppresses the
                        // upcoming state for every child below.
                        val hasFinishedRecording = RecordingUtils.getRecordingsForSharedRef(content.contentId)
                            .any { RecordingUtils.isRecordingFinished(it) }
                        for (childData in content.getChildren()) {
                            if ("program".equals(childData.refType, ignoreCase = true)) {
                                isLive = isLive || childData.isAiringNow
                                // Turns true at the first future program child and then stays
                                // true, unless a finished recording was found.
                                isUpcoming = isUpcoming || (!hasFinishedRecording && (isUpcoming || childData.isFuture))
                                isCatchup = isCatchup || childData.isCatchupPlayable
                            } else if ("vod".equals(childData.refType, ignoreCase = true)) {
                                hasVod = true
                            }
                        }
                    } else {
                        // One timestamp is taken so all assets are compared against the same
                        // instant; an asset spanning it is live, one starting after it is
                        // upcoming, one ending before it is catchup.
                        val now = TimeUtils.now()
                        isLive = false
                        isUpcoming = false
                        isCatchup = false
                        for (asset in content.getHintedAssetRefs()) {
                            if ("program".equals(asset.ref_type, ignoreCase = true)) {
                                isLive = isLive || (asset.start_time <= now && now < asset.end_time)
                                isUpcoming = isUpcoming || asset.start_time > now
                                isCatchup = isCatchup || asset.end_time < now
                            } else if ("vod".equals(asset.ref_type, ignoreCase = true)) {
                                hasVod = true
                            }
                        }
                    }
                    // Live outranks everything; upcoming is shown only if nothing is already
                    // watchable as VOD or catchup, otherwise airingStatus stays empty.
                    if (isLive) {
                        info.airingStatus = "live"
                    } else if (isUpcoming && !hasVod && !isCatchup) {
                        info.airingStatus = "upcoming"
                    }
                    builder.applyRecordingStatus(info, content)
                    // The same source chosen above (children or hinted refs) supplies the ids
                    // searched in recents.
                    val contentRefIds: List<String> = if (content.getChildren().isEmpty()) {
                        content.getHintedAssetRefs().map { it.ref_id }
                    } else {
                        content.getChildren().map { it.contentId }
                    }
                    val recordingStorage = RecordingManager.recordingStorage
                    val sharedRefId = content.sharedRefId
                    // Recording ids that no longer resolve, or recordings without a program id,
                    // are dropped by mapNotNull.
                    val programIds = recordingStorage.getRecordingIdsBySharedRefId(sharedRefId).map {
                        RecordingManager.getRecording(it)
                    }.mapNotNull { it?.program_id }
                    val recentsRepository = builder.recentsModel
                    var entry: RecentsEntry? = null
                    // Recording program ids are tried before content ref ids, which matters only
                    // on ties.
                    for (refId in programIds + contentRefIds) {
                        val next = recentsRepository.findItem(refId)
                        if (next == null) continue
                        // The newest creation_time wins; the strict comparison keeps the first
                        // entry found when two are equal.
                        if (entry == null ||
                            next.item.creation_time > (entry.item?.creation_time ?: 0L)
                        ) {
                            entry = next
                        }
                    }
                    // Only when no related id has a recents entry does it fall back to the item's
                    // own content id, then its shared ref id.
                    if (entry == null) {
                        entry = recentsRepository.findItem(content.contentId)
                        if (entry == null) {
                            entry = recentsRepository.findItem(content.sharedRefId)
                        }
                    }
                    entry?.let {
                        // Non-numeric or missing values become 0 rather than failing.
                        info.progress = it.item.current_stream_position?.toIntOrNull() ?: 0
                        info.duration = it.item.duration?.toIntOrNull() ?: 0
                    }
                    BadgeInfoBuilder.computeIsNew(info, content)
                } else {
                    // Non-shared types take airing state straight from the item's own flags.
                    var duration: Long = 0
                    var resumePosition: Long = 0
                    if (content.isAiringNow) {
                        info.airingStatus = "live"
                    } else if (content.isFuture) {
                        info.airingStatus = "upcoming"
                    }
                    BadgeInfoBuilder.computeIsNew(info, content)
                    builder.applyRecordingStatus(info, content)
                    // Out-of-home users get no progress or duration, so both stay 0 and no
                    // progress is drawn.
                    if (!ClientUtils.isUserOutOfHome) {
                        when {
                            content.isRecording -> {
                                val recording = content.recording
                                // For a recording the duration is its end minus start time, in
                                // whatever unit those fields use.
                                duration = recording.end_time - recording.start_time
                                resumePosition = ClientUtils.getResumePosition(content.contentId)
                            }
                            content.programData != null -> {
                                duration = content.programData!!.duration.toLong()
                                resumePosition = ClientUtils.getResumePosition(content.contentId)
                            }
                            else -> {
                                duration = content.duration.toLong()
                                resumePosition = ClientUtils.getResumePosition(content.contentId)
                            }
                        }
                        // Long values are narrowed to Int; values outside the Int range wrap.
                        info.duration = duration.toInt()
                        info.progress = resumePosition.toInt()
                    }
                }
                info
            }
            else -> {
                // Every kind other than 0 is handled as an emergency alert.
                val service = source as EasAlertService
                val alert = payload as Alert
                // A null or empty alert message is replaced by the localized fallback text.
                val message = if (StringUtils.isNullOrEmpty(alert.alert_message)) {
                    service.context.getString(R.string.eas_fallback_text)
                } else {
                    alert.alert_message
                }
                AlertInfo(message, alert.alert_id, null)
            }
        }
    }
}
