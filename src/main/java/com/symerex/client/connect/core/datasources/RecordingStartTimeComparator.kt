package com.symerex.client.connect.core.datasources

object RecordingStartTimeComparator : (ContentData, ContentData) -> Int {
    // Sort newer recordings to the top.
    override fun invoke(a: ContentData, b: ContentData): Int {
        // Positive when b started later, which puts b first. For example, a=100 and b=250 gives
        // a positive value.
        return b.recording.recording_start_time.compareTo(a.recording.recording_start_time)
    }
}
