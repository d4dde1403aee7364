/*
 * Shared log tag whose value is the string "RecordingListPresenter".
 */
package com.symerex.client.connect.mobile.recordings

object RecordingLogTags {
    @JvmField
    val TAG: String = RecordingListPresenter::class.java.simpleName
}
