/*
 * Holds a tag equal to ScheduledEpisodeLoader's simple class name.
 */
package com.symerex.client.connect.core.recording

internal object RecordingTags {

    val TAG: String = ScheduledEpisodeLoader::class.java.simpleName
}
