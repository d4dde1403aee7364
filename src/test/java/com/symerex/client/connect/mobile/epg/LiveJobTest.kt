package com.symerex.client.connect.mobile.epg

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 26: the Live tab of the main screen shows the guide grid: a row for each channel and the half-hour timeline. */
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

    @Test
    fun theLiveTabShowsTheGuideGridWithItsChannelsAndTimeline() {
        val backEnd = PhoneBackEnd(linkedMapOf(
            "ref_types=channel" to """{"total": 2, "hits": [${channel("c1", "Harbor One", 101)}, ${channel("c2", "City Two", 102)}]}""",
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
        val times = PhoneBackEnd.shownTexts(live.requireView()).filter { it.matches(Regex("\\d{1,2}(:30)? [AP]M")) }
        assertTrue("timeline: $times", times.size >= 2)
        // The user leaves the app and comes back: the guide saves its state (no program is selected yet) and shows its rows again.
        controller.pause().stop()
        controller.start().resume()
        PhoneBackEnd.waitShown({ live.requireView() }, "101", "102")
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
