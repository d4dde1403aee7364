/*
 * Holds the series recordings known before and after a fetch, for comparison.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesRecording

data class SeriesRecordingUpdate (
    val existing: Collection<SeriesRecording>,
    val latest: Collection<SeriesRecording>,
)
