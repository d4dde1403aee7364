/*
 * Derives two parts of a badge's state from content data. The companion function sets the "new"
 * flag from program repeat markers and needs no instance. The instance method asks a recording
 * status resolver for the earliest recording entry and copies its status, plus the start time when
 * scheduled. Both mutate the passed BadgeInfo in place, so the caller owns ordering and reuse of
 * that object.
 */
package com.symerex.client.connect.core.presenters

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingStatusResolver
import app.connect.component.ConnectComponentImpl
import app.recents.RecentsRepository

/**
 * Fills in the "new" flag and the recording status of a [BadgeInfo].
 */
class BadgeInfoBuilder {
    /**
     * Both dependencies are read once at construction; the cast throws ClassCastException if the
     * app dependencies are not a ConnectComponentImpl.
     */
    val recentsModel: RecentsRepository = (AppManager.appDependencies as ConnectComponentImpl).profileRepository
    val recordingManager: RecordingManager = (AppManager.appDependencies as ConnectComponentImpl).recordingManager

    companion object {
        /**
         * Programs and individual recordings are new unless marked repeat, and false with no
         * program data; any other type is new if at least one child has program data with
         * is_repeat false, and false when children are null.
         */
        fun computeIsNew(info: BadgeInfo, data: ContentData) {
            when (data.dataType) {
                ContentData.Type.PROGRAM, ContentData.Type.INDIVIDUAL_RECORDING ->
                    data.programData?.let { info.isNew = !it.is_repeat } ?: run { info.isNew = false }

                else ->
                    info.isNew = data.getChildren()?.any { it.programData?.is_repeat == false } ?: false
            }
        }
    }

    /**
     * With no earliest entry the info is left untouched; a non-"scheduled" status leaves any
     * earlier scheduledDate as it was.
     */
    fun applyRecordingStatus(info: BadgeInfo, data: ContentData) {
        val earliest = RecordingStatusResolver(data, recordingManager).findEarliestEntry() ?: return
        info.recordingStatus = earliest.status
        if (info.recordingStatus == "scheduled") {
            info.scheduledDate = earliest.startTime
        }
    }
}
