/*
 * Unit tests of two recording filters, with start times built around a single reading of the
 * current time.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class RecordingFiltersTest {

    private val now = TimeUtils.getCurrentTime()

    @Test
    fun seriesRecordingKeepsOnlyFutureEpisodesNotYetRecorded() {
        fun episode(id: String, ref: String, start: Long) =
            ScheduledEpisode().apply { program_id = id; shared_ref_id = ref; program_start_time = start }
        // p1 is upcoming but its shared ref s1 is already recorded, and p2 lies in the past, so
        // only p3 passes.
        val episodes = listOf(episode("p1", "s1", now + 600), episode("p2", "s2", now - 600), episode("p3", "s3", now + 900))

        assertEquals(listOf("p3"), FutureEpisodeIdFilter<Any, Any>(setOf("s1")).apply(episodes))
    }

    @Test
    fun upcomingHitsMustStartAfterTheFiveMinuteBuffer() {
        fun hit(start: Long?) = SearchHitDetails().apply {
            result = SearchHitDetails.Result().apply { program = start?.let { s -> ProgramData().apply { start_time = s } } }
        }

        // A hit 240 ahead fails and one 600 ahead passes the buffer; a hit whose result has no
        // program, and a hit with no result set, both fail.
        assertEquals(listOf(false, false, true, false),
            listOf(hit(now + 240), hit(null), hit(now + 600), SearchHitDetails()).map(UpcomingProgramFilter::test))
    }
}
