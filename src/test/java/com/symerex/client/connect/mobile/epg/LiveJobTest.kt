package com.symerex.client.connect.mobile.epg

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.util.TimeUtils
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 26: the Live tab of the main screen shows the guide grid: a row for each channel, the half-hour timeline and the programs on now. */
@RunWith(RobolectricTestRunner::class)
class LiveJobTest {

    private fun channel(id: String, name: String, number: Int) =
        """{"result": {"ref_id": "$id", "ref_type": "channel", "channel": {"id": "$id", "type": "channel", "region": "national",
            "name": "$name", "channel_number": $number, "network": "$name", "thumbnail_id": "t$id", "thumbnail_formats": ["png"],
            "images": [], "media_class": "live", "media_id": "m$id", "dai_artifact_type": "", "media_aspect_ratio": "16x9",
            "sku_ids": [], "media": [], "offers": [], "event_media_id": "", "category": [], "has_program_data": true,
            "description": "", "drm_rights": [], "extended_metadata_attribute": [], "is_out_of_home_playback_enabled": true,
            "audio_lang": "en", "playback_restrictions": [], "regions": [], "is_location_chk_reqd": false, "is_catchup_enabled": false, "catchup_duration": 0,
            "is_recording_enabled": false, "is_timeshift_enabled": false, "timeshift_duration": 0, "tuner_position": 0}}}"""

    private fun program(id: String, channel: String, name: String, start: Long, end: Long, more: String = "") =
        """{"id": "$id", "name": "$name", "channel_id": "$channel", "start_time": $start, "end_time": $end$more}"""

    @Test
    fun theLiveTabShowsTheGuideGridWithItsChannelsTimelineAndPrograms() {
        // The guide asks for programs in batches of channels and hours (8 hours by default), from the batch that holds now.
        val now = TimeUtils.currentTime()
        val batch = now - now % (8 * 3600)
        val slot = now - now % 1800
        val programs = listOf(
            program("p1", "c1", "Harbor Morning News", slot, slot + 3600, """, "series_id": "", "is_repeat": false, "subcategory": "News""""),
            program("p2", "c1", "Tide Tables", slot + 3600, slot + 5400),
            // A slip: this program leaves out its optional fields (series, repeat, subcategory).
            program("p3", "c2", "City Quiz Hour", slot, slot + 3600))
        val backEnd = PhoneBackEnd(linkedMapOf(
            "ref_types=channel" to """{"total": 2, "hits": [${channel("c1", "Harbor One", 101)}, ${channel("c2", "City Two", 102)}]}""",
            "start-time=$batch" to """{"total": 3, "programs": [${programs.joinToString(",")}]}""",
            // A slip: the next batch's programs fail; the guide shows the programs on now all the same.
            "start-time=${batch + 8 * 3600}" to MockResponse().setResponseCode(500),
            "/programs.json" to """{"total": 0, "programs": []}""",
            // A slip: the Featured tab's feed fails; the guide shows its channels all the same.
            "/tile-list" to MockResponse().setResponseCode(500))).start()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("allow_app_launch", true)).setup()
        val activity = controller.get()
        PhoneBackEnd.waitShown({ activity.window.decorView }, "Live")
        // The user taps the Live tab.
        activity.tabLayout.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val live = activity.supportFragmentManager.fragments.filterIsInstance<LiveContainerFragment>().single()
        assertTrue((activity.supportFragmentManager.findFragmentByTag("EPG_VIEW_TAG")
            ?: live.childFragmentManager.findFragmentByTag("EPG_VIEW_TAG")) is EpgFragment)
        // Each channel has its row, which shows the channel's number, under the half-hour timeline.
        PhoneBackEnd.waitShown({ live.requireView() }, "101", "102")
        // Each row shows the program on now that the guide's batch brought.
        PhoneBackEnd.waitShown({ live.requireView() }, "Harbor Morning News", "City Quiz Hour")
        val times = PhoneBackEnd.shownTexts(live.requireView()).filter { it.matches(Regex("\\d{1,2}(:30)? [AP]M")) }
        assertTrue("timeline: $times", times.size >= 2)
        // The user leaves the app and comes back: the guide saves its state and shows its rows and programs again.
        controller.pause().stop()
        controller.start().resume()
        PhoneBackEnd.waitShown({ live.requireView() }, "101", "102", "Harbor Morning News", "City Quiz Hour")
        backEnd.stop()
    }

    @Test
    fun theLiveTabShowsTheGuideGridByDefault() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        fm.beginTransaction().add(android.R.id.content, LiveContainerFragment()).commitNow()
        fm.executePendingTransactions()
        assertTrue(fm.findFragmentByTag("EPG_VIEW_TAG") is EpgFragment)
    }
}
