/*
 * Holds the mutable badge state (airing, recording, progress, new flag) for one content item.
 */
package com.symerex.client.connect.core.presenters

data class BadgeInfo(
    var progress: Int = 0,
    var duration: Int = 0,
    var airingStatus: String = "",
    var recordingStatus: String = "",
    var scheduledDate: Long = 0,
    var isNew: Boolean = false
)
