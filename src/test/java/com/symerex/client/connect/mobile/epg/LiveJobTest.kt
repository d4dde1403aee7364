package com.symerex.client.connect.mobile.epg

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.epg.filter.EPGFilterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.util.TimeUtils
import com.symerex.client.vending.VendingManager
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import com.symerex.client.connect.mobile.recordings.screens.DvrJobTest
import com.symerex.client.connect.core.AppManager
import app.connect.component.ConnectComponentImpl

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

    /** Ends a start a test left running and drops the vending it set up, so the next test's start (signed in) runs anew. */
    @After
    fun tearDown() {
        JobTestSupport.endSignInWait()
        VendingManager.instance = null
    }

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
        // The live marker lies under the half-hour times, not over them.
        JobTestSupport.assertApart(live.requireView().findViewById(R.id.timeline)!!, live.requireView().findViewById(R.id.live_indicator)!!)
        // The user leaves the app and comes back: the guide saves its state and shows its rows and programs again.
        controller.pause().stop()
        // The guide's clock refresh starts once the guide shows again, not while the screen is still coming back.
        val epg = (activity.supportFragmentManager.findFragmentByTag("EPG_VIEW_TAG") ?: live.childFragmentManager.findFragmentByTag("EPG_VIEW_TAG")) as EpgFragment
        controller.start()
        assertFalse(epg.handler.hasCallbacks(epg.refreshRunnable))
        controller.resume()
        assertTrue(epg.handler.hasCallbacks(epg.refreshRunnable))
        PhoneBackEnd.waitShown({ live.requireView() }, "101", "102", "Harbor Morning News", "City Quiz Hour")
        backEnd.stop()
    }

    /** A search hit for program [id] on [channel], airing from [start] to [end]. */
    private fun programHit(id: String, channel: String, name: String, start: Long, end: Long, more: String = "") =
        """{"result": {"ref_id": "$id", "ref_type": "program", "program": {"id": "$id", "name": "$name", "series_name": "$name",
            "channel_id": "$channel", "start_time": $start, "end_time": $end$more}}}"""

    /** A recording of program [program], [status] from [start] to [end], as the account's recordings list it. */
    private fun recording(id: String, program: String, status: String, start: Long, end: Long) =
        """{"id": "$id", "name": "Rec $id", "channel_id": "c1", "program_id": "$program", "recording_status": "$status",
            "start_time": $start, "end_time": $end, "recording_start_time": $start, "recording_end_time": $end}"""

    @Test
    fun signedInTheListToggleAndAChosenFilterShowTheChannelsAndTheirPrograms() {
        val now = TimeUtils.currentTime()
        val slot = now - now % 1800
        val batch = now - now % (8 * 3600)
        val paid = """"sku_ids": ["live-basic"]"""
        val backEnd = PhoneBackEnd(linkedMapOf(
            // The grid's batch: the news is being recorded and the tide tables are scheduled to be; the quiz has no recording.
            "start-time=$batch" to """{"total": 3, "programs": [${program("p1", "c1", "Harbor Morning News", slot, slot + 1800)},
                ${program("p2", "c1", "Tide Tables", slot + 1800, slot + 3600)}, ${program("p3", "c2", "City Quiz Hour", slot, slot + 3600)}]}""",
            "/all.json" to """{"recordings": {"recording": [${recording("r1", "p1", "ongoing", slot, slot + 1800)},
                ${recording("r2", "p2", "scheduled", slot + 1800, slot + 3600)}]}, "series_recordings": {"series_recording": []}}""",
            "ref_types=channel" to """{"total": 2, "hits": [${channel("c1", "Harbor One", 101).replace("\"sku_ids\": []", paid)},
                ${channel("c2", "City Two", 102).replace("\"sku_ids\": []", paid)}]}""",
            "/purchases.json" to """{"purchase_infos": [{"offer_id": "o1", "status": "ACTIVE", "offer_type": "live", "sku_ids": ["live-basic"]}]}""",
            // The Sports filter's programs (the first window; later windows find nothing).
            // The window is the half hour the app asks in (a run may cross into the next one).
            "genre_list=sports" to { path: String -> val window = TimeUtils.currentTime().let { it - it % 1800 }
                if (!path.contains("start_time=$window")) """{"total": 0, "hits": []}"""
                else """{"total": 2, "hits": [${programHit("f1", "c1", "Match Point", window, window + 3600, """, "category": ["sports"]""")},
                    ${programHit("f2", "c2", "Court Side", window, window + 3600, """, "category": ["sports"]""")}]}""" },
            // The list's programs on now, by channel number; a slip: the second carries no optional fields.
            "sort_by=linked_channel_number" to """{"total": 2, "hits": [${programHit("p1", "c1", "Harbor Morning News", slot, slot + 3600,
                """, "category": ["news"], "subcategory": "News"""")}, ${programHit("p3", "c2", "City Quiz Hour", slot, slot + 3600)}]}""",
            "/programs.json" to """{"total": 0, "programs": []}""",
            // A slip: the Featured tab's feed fails.
            "/tile-list" to MockResponse().setResponseCode(500)),
            // The operator's config sends no filter_result_timeslice: the filter screen asks for the bundled default's window.
            """"tv_live_filters": "[{\"display_name\": \"Sports\", \"genre_list\": \"sports\"}, {\"display_name\": \"Movies\", \"category\": \"movies\"}]",""")
        try {
            var main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
            PhoneBackEnd.waitShown({ main.window.decorView }, "Live")
            // The start has loaded the account's recordings when the user opens the Live tab.
            PhoneBackEnd.waitUntilShown { RecordingManager.programLoader.state == "completed" }
            JobTestSupport.tap(main.tabLayout.getTabAt(1)!!.view)
            // The guide grid shows each channel's row with its programs (not TBA blocks); again each time the system
            // builds the main screen anew on the Live tab (a configuration change, such as a new font size) while the guide
            // knows its channels: the Live page shows before its new grid's channels have loaded.
            val guide = { main.supportFragmentManager.fragments.filterIsInstance<LiveContainerFragment>().single().requireView() }
            PhoneBackEnd.waitShown(guide, "101", "102", "Harbor Morning News", "Tide Tables", "City Quiz Hour")
            repeat(2) {
                main = backEnd.mainScreen.recreate().get()
                PhoneBackEnd.waitShown(guide, "101", "102", "Harbor Morning News", "Tide Tables", "City Quiz Hour")
            }
            val root = { main.window.decorView }
            // The recorded and the scheduled programs carry the recording icon, the other none.
            fun cell(v: View, title: String): TextView? = if (v is TextView && v.id == R.id.epg_program_name && v.text.toString() == title) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { cell(g.getChildAt(it), title) } }
            fun icon(title: String) = cell(root(), title)!!.compoundDrawables[0]
            PhoneBackEnd.waitUntilShown { icon("Harbor Morning News") != null && icon("Tide Tables") != null }
            assertNull(icon("City Quiz Hour"))
            // The user taps the list toggle: the thumbnail list shows a row for each channel with its program on now.
            PhoneBackEnd.waitUntilShown { main.supportFragmentManager.fragments.any { it is LiveContainerFragment && it.isMenuVisible } }
            shadowOf(main).clickMenuItem(R.id.action_epg_view_toggle)
            PhoneBackEnd.waitUntilShown { main.supportFragmentManager.fragments.any { it is LiveFragment } }
            PhoneBackEnd.waitShown(root, "Harbor Morning News", "City Quiz Hour")
            val list = main.supportFragmentManager.fragments.filterIsInstance<LiveFragment>().single().recyclerView
            val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.channel_logo) != null }
            assertEquals(listOf("p1", "p3"), rows.map { it.contentDescription })
            assertTrue(rows.all { it.findViewById<View>(R.id.channel_logo)!!.visibility == View.VISIBLE })
            // The recorded program's row shows the recording badge, the quiz's row none.
            assertEquals(listOf(true, false), rows.map { it.findViewById<View>(R.id.badge_view)!!.let { b -> b.isShown && b.background != null } })
            // A row's program name and its air time each lie on a spot of their own.
            JobTestSupport.assertApart(rows[0].findViewById(R.id.program_name)!!, rows[0].findViewById(R.id.program_duration)!!)

            // The user taps the filter button: the dialog shows its choices together and its close control, whose tap shuts it.
            PhoneBackEnd.tap(root(), "Filter")
            val shut = ShadowDialog.getLatestDialog()
            PhoneBackEnd.waitShown({ shut.window!!.decorView }, "Sports", "Movies", "Close")
            JobTestSupport.tap(shut.findViewById<View>(R.id.tv_close)!!)
            assertTrue(!shut.isShowing)
            // The user taps the filter button again and picks Sports: the filter screen lists the programs the back end finds
            // for its genre.
            PhoneBackEnd.tap(root(), "Filter")
            val dialog = ShadowDialog.getLatestDialog()
            PhoneBackEnd.waitShown({ dialog.window!!.decorView }, "Sports")
            assertEquals(2, dialog.findViewById<RecyclerView>(R.id.filter_list)!!.adapter!!.itemCount)
            PhoneBackEnd.tap(dialog.window!!.decorView, "Sports")
            val filter = JobTestSupport.awaitStarted(EPGFilterActivity::class.java).get()
            PhoneBackEnd.waitShown({ filter.window.decorView }, "Sports", "Match Point", "Court Side")
            assertTrue(backEnd.paths.any { it.contains("genre_list=sports") && it.contains("timeslice=10800") })
            // Once every window is asked for, the results show with no spinner over them.
            val spinner = filter.findViewById<View>(R.id.epg_filter_spinner)!!
            PhoneBackEnd.waitUntilShown { !spinner.isShown }
            PhoneBackEnd.waitShown({ filter.window.decorView }, "Match Point", "Court Side")
            // The screen's bar, its filter's name and a program's titles each have a spot of their own.
            val results = filter.findViewById<RecyclerView>(R.id.epg_filter_recycler_view)!!
            val row = (0 until results.childCount).map { results.getChildAt(it) }.first { it.findViewById<View>(R.id.programTitleText) != null }
            JobTestSupport.assertApart(filter.findViewById(R.id.epgToolbar)!!, filter.findViewById(R.id.toolbar_title)!!,
                row.findViewById(R.id.seriesTitleText)!!, row.findViewById(R.id.programTitleText)!!)
            // Back on the guide, the user picks Movies, for which the back end finds nothing: the screen names the filter.
            filter.onBackPressed()
            PhoneBackEnd.tap(root(), "Filter")
            val again = ShadowDialog.getLatestDialog()
            PhoneBackEnd.waitShown({ again.window!!.decorView }, "Movies")
            PhoneBackEnd.tap(again.window!!.decorView, "Movies")
            val empty = JobTestSupport.awaitStarted(EPGFilterActivity::class.java).get()
            PhoneBackEnd.waitShown({ empty.window.decorView }, "No filtered program: Movies.")
        } finally {
            backEnd.endSignedIn()
        }
    }

    @Test
    fun theEpisodesThatSeriesRulesWithoutRepeatsScheduleCarryTheRecordingIconInTheGuide() {
        val now = TimeUtils.currentTime()
        val slot = now - now % 1800
        val batch = now - now % (8 * 3600)
        // Two series rules without repeats, one on each channel; the back end has scheduled each one's next episode. The
        // user then removes the second rule (step 1) and makes it again (step 2), when the back end fails its episodes.
        val step = AtomicInteger()
        fun rule(series: String, channel: String) = """{"id": "r$series", "series_id": "$series", "name": "Rule $series", "channel_id": "$channel",
            "profile_id": "p1", "allow_repeat_recording": false}"""
        fun episode(id: String, series: String, channel: String) = """{"scheduled_episode": [{"program_id": "$id", "series_id": "$series",
            "channel_id": "$channel", "program_start_time": ${(slot + 1800) * 1000}, "program_end_time": ${(slot + 3600) * 1000}}]}"""
        val backEnd = PhoneBackEnd(linkedMapOf(
            "start-time=$batch" to """{"total": 4, "programs": [${program("p1", "c1", "Harbor Morning News", slot, slot + 1800)},
                ${program("e1", "c1", "Tide Tables", slot + 1800, slot + 3600, """, "series_id": "s1"""")},
                ${program("p3", "c2", "City Quiz Hour", slot, slot + 1800)}, ${program("e2", "c2", "Night Ferry", slot + 1800, slot + 3600, """, "series_id": "s2"""")}]}""",
            "/usage_summary.json" to """{"time_used": 0, "time_available": 36000, "time_alloted": 36000}""",
            "/seriesRecordings/" to { _: String -> """{"series_recording_details": [${rule("s1", "c1")}${if (step.get() == 1) "" else ", " + rule("s2", "c2")}]}""" },
            "scheduled_episodes?series_ids=s1" to episode("e1", "s1", "c1"),
            "scheduled_episodes?series_ids=s2" to { _: String -> if (step.get() == 2) MockResponse().setResponseCode(500) else episode("e2", "s2", "c2") },
            "ref_types=channel" to """{"total": 2, "hits": [${channel("c1", "Harbor One", 101)}, ${channel("c2", "City Two", 102)}]}""",
            "/programs.json" to """{"total": 0, "programs": []}""",
            "/tile-list" to MockResponse().setResponseCode(500)),
            // The operator has the scheduled recording API on and asks for one series' episodes at a time; the recordings
            // (v5.3) load anew each time the DVR screen opens.
            """"enable_scheduled_recording_api_support": true, "max_series_ids_for_scheduled_episodes_request": 1,
                "use_recording_endpoint_v5_3": true, "manage_recordings_refresh_policy_sec": 0,""")
        try {
            var main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
            PhoneBackEnd.waitShown({ main.window.decorView }, "Live")
            JobTestSupport.tap(main.tabLayout.getTabAt(1)!!.view)
            val guide = { main.supportFragmentManager.fragments.filterIsInstance<LiveContainerFragment>().single().requireView() }
            PhoneBackEnd.waitShown(guide, "Harbor Morning News", "Tide Tables", "City Quiz Hour", "Night Ferry")
            // Each rule's episode carries the recording icon, the other programs none; each series' episodes were asked for apart.
            fun cell(v: View, title: String): TextView? = if (v is TextView && v.id == R.id.epg_program_name && v.text.toString() == title) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { cell(g.getChildAt(it), title) } }
            fun icon(title: String) = cell(main.window.decorView, title)!!.compoundDrawables[0]
            PhoneBackEnd.waitUntilShown { icon("Tide Tables") != null && icon("Night Ferry") != null }
            assertNull(icon("Harbor Morning News"))
            val asked = { backEnd.paths.filter { it.contains("/scheduled_episodes") }.map { it.substringAfter("series_ids=").substringBefore('&') }.sorted() }
            assertEquals(listOf("s1", "s2"), asked())
            // The user removes the second rule and opens the DVR tab: the rules load anew.
            step.set(1)
            PhoneBackEnd.waitUntilShown { DvrJobTest.dvrTab(main) != null }
            DvrJobTest.dvrTab(main)!!.select()
            PhoneBackEnd.waitUntilShown { backEnd.paths.count { it.contains("/seriesRecordings/") } == 2 && RecordingManager.programLoader.state == "completed" }
            // Made again (the rules load anew as the user leaves the app on the DVR tab and comes back), the rule's episodes
            // are asked for anew and fail: on the guide (built anew) its episode shows no icon, its episodes gone with the removal.
            step.set(2)
            backEnd.mainScreen.pause().resume()
            PhoneBackEnd.waitUntilShown { asked().size == 3 && RecordingManager.programLoader.state == "completed" }
            main.tabLayout.getTabAt(1)!!.select()
            main = backEnd.mainScreen.recreate().get()
            PhoneBackEnd.waitUntilShown { cell(main.window.decorView, "Tide Tables")?.let { icon("Tide Tables") != null } == true }
            assertNull(icon("Night Ferry"))
        } finally {
            // What a sign-out drops: a later start in this JVM sets up and loads its own recordings.
            RecordingManager.reset()
            (AppManager.component as ConnectComponentImpl).getRefreshPolicyHandler().clear()
            backEnd.endSignedIn()
        }
    }

    /**
     * The filter screen the user opened from the Live tab is built anew by the system (a configuration change, such as
     * a new font size): it lists each program the back end finds once, in one list.
     */
    @Test
    fun theFilterScreenBuiltAnewListsEachProgramOnce() {
        val backEnd = PhoneBackEnd(linkedMapOf(
            "ref_types=channel" to """{"total": 2, "hits": [${channel("c1", "Harbor One", 101)}, ${channel("c2", "City Two", 102)}]}""",
            "genre_list=sports" to { path: String -> val window = TimeUtils.currentTime().let { it - it % 1800 }
                if (!path.contains("start_time=$window")) """{"total": 0, "hits": []}"""
                else """{"total": 2, "hits": [${programHit("f1", "c1", "Match Point", window, window + 3600, """, "category": ["sports"]""")},
                    ${programHit("f2", "c2", "Court Side", window, window + 3600, """, "category": ["sports"]""")}]}""" },
            "/programs.json" to """{"total": 0, "programs": []}""",
            "/tile-list" to MockResponse().setResponseCode(500)),
            """"tv_live_filters": "[{\"display_name\": \"Sports\", \"genre_list\": \"sports\"}]",""")
        try {
            val main = backEnd.startSignedIn()
            PhoneBackEnd.waitShown({ main.window.decorView }, "Live")
            JobTestSupport.tap(main.tabLayout.getTabAt(1)!!.view)
            PhoneBackEnd.waitShown({ main.window.decorView }, "Filter")
            PhoneBackEnd.tap(main.window.decorView, "Filter")
            val dialog = ShadowDialog.getLatestDialog()
            PhoneBackEnd.waitShown({ dialog.window!!.decorView }, "Sports")
            PhoneBackEnd.tap(dialog.window!!.decorView, "Sports")
            val screen = JobTestSupport.awaitStarted(EPGFilterActivity::class.java)
            // The shown views of [id] on the filter screen.
            fun shown(root: View, id: Int): List<View> = (if (root.id == id && root.isShown) listOf(root) else emptyList()) +
                ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it), id) } } ?: emptyList())
            val settled = { root: View -> shown(root, R.id.epg_filter_spinner).isEmpty() && shown(root, R.id.programTitleText).size >= 2 }
            PhoneBackEnd.waitUntilShown { settled(screen.get().window.decorView) }
            assertEquals(2, shown(screen.get().window.decorView, R.id.programTitleText).size)
            val again = screen.recreate().get()
            PhoneBackEnd.waitUntilShown { settled(again.window.decorView) }
            assertEquals(1, shown(again.window.decorView, R.id.epg_filter_recycler_view).size)
            assertEquals(2, shown(again.window.decorView, R.id.programTitleText).size)
        } finally {
            backEnd.endSignedIn()
        }
    }

    @Test
    fun theGuideShowsItsChannelsWhenTheLineupsNextPageBringsNoMore() {
        // A slip: the lineup's total counts a channel that no page brings (the page after the first is empty).
        val backEnd = PhoneBackEnd(linkedMapOf(
            "ref_types=channel" to { path: String -> if (path.contains("offset=2")) """{"total": 3, "hits": []}"""
                else """{"total": 3, "hits": [${channel("c1", "Harbor One", 101)}, ${channel("c2", "City Two", 102)}]}""" },
            "/programs.json" to """{"total": 0, "programs": []}""",
            "/tile-list" to MockResponse().setResponseCode(500)))
        try {
            val main = backEnd.startSignedIn()
            PhoneBackEnd.waitShown({ main.window.decorView }, "Live")
            JobTestSupport.tap(main.tabLayout.getTabAt(1)!!.view)
            // The guide shows the two channels the lineup brought.
            PhoneBackEnd.waitShown({ main.supportFragmentManager.fragments.filterIsInstance<LiveContainerFragment>().single().requireView() }, "101", "102")
        } finally {
            backEnd.endSignedIn()
        }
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
