package com.symerex.client.connect.mobile.recordings.screens

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.mobile.recordings.SeriesRecordingsListActivity
import com.symerex.client.vending.VendingManager
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * Job 30: signed in, the DVR tab's Scheduled list shows a series the account records; its tile opens the series'
 * scheduled list of upcoming episodes. The operator's config sends no is_shared_recording_enabled (the bundled default
 * applies). A class of its own: the app a start leaves running in this JVM answers a later start's alerts.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduledSeriesJobTest {

    private val now = System.currentTimeMillis() / 1000

    private fun program(id: String, name: String, start: Long) = """{"result": {"ref_id": "$id", "ref_type": "program", "program": {"id": "$id",""" +
        """"name": "$name", "series_id": "s8", "series_name": "Harbour Pilots", "channel_id": "c1", "start_time": $start, "end_time": ${start + 1800}}}}"""

    private val backEnd = PhoneBackEnd(linkedMapOf(
        "/usage_summary.json" to """{"time_used":0,"time_available":36000,"time_alloted":36000}""",
        "/all.json" to """{"recordings":{"recording":[]},"series_recordings":{"series_recording":[{"id":"sr8","series_id":"s8",""" +
            """"name":"Harbour Pilots","channel_id":"c1","profile_id":"p1","creation_time":${now - 600}}]}}""",
        "ref_types=channel" to MockResponse().setResponseCode(500),
        "series_ids=s8" to """{"inventories": [{"id": "s8", "type": "series", "name": "Harbour Pilots"}]}""",
        // A slip: the search also finds an episode that has begun, which the list leaves out.
        "series_id=s8" to { _: String -> if (upcoming) """{"total": 3, "hits": [${program("e1", "Pilot Boat", now + 3600)}, ${program("e2", "Night Crossing", now + 7200)},""" +
            """${program("e0", "Early Tide", now - 600)}]}""" else """{"total": 1, "hits": [${program("e0", "Early Tide", now - 600)}]}""" }))

    /** Whether the series' next episodes are scheduled yet. */
    private var upcoming = true

    private var seriesList: ActivityController<SeriesRecordingsListActivity>? = null

    @After
    fun tearDown() {
        // The screens end with their case, so the next case's start has the app to itself.
        seriesList?.pause()?.stop()?.destroy()
        backEnd.mainScreen.pause().stop().destroy()
        backEnd.endSignedIn()
        // What a sign-out drops: the next case's start sets up the recordings on its own back end.
        RecordingManager.reset()
        VendingManager.instance = null
    }

    @Test
    fun theScheduledSeriesListShowsTheSeriesUpcomingEpisodes() {
        val list = openTheSeriesList().get()
        PhoneBackEnd.waitUntilShown { PhoneBackEnd.shownTexts(list.window.decorView).let { texts ->
            listOf("Pilot Boat", "Night Crossing").all { title -> texts.any { it.endsWith(title) } } } }
        assertTrue(PhoneBackEnd.shownTexts(list.window.decorView).none { it.contains("Early Tide") })
        assertTrue(backEnd.paths.any { it.contains("series_id=s8") && it.contains("ref_types=program") })
    }

    @Test
    fun episodesScheduledWhileTheUserWasAwayReplaceTheListsEmptyMessage() {
        upcoming = false
        val screen = openTheSeriesList()
        val noResults = { screen.get().findViewById<View>(R.id.recording_no_result)!! }
        PhoneBackEnd.waitUntilShown { noResults().isShown }
        // The user leaves the app; meanwhile the series' next episodes are scheduled; the user comes back to the list.
        upcoming = true
        screen.pause().stop()
        screen.restart().resume()
        PhoneBackEnd.waitUntilShown { PhoneBackEnd.shownTexts(screen.get().window.decorView).any { it.endsWith("Pilot Boat") } }
        assertFalse(noResults().isShown)
    }

    private fun openTheSeriesList(): ActivityController<SeriesRecordingsListActivity> {
        val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        val root = { main.window.decorView }
        // The user opens the DVR tab (its icon tab), then its Scheduled tab, which shows the series.
        val dvr = { DvrJobTest.dvrTab(main) }
        PhoneBackEnd.waitUntilShown { dvr() != null }
        dvr()!!.select()
        val scheduled = main.getString(R.string.scheduled_tab_title)
        PhoneBackEnd.waitShown(root, scheduled)
        val tabs = main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.customView?.findViewById<TextView>(android.R.id.text1)?.text == scheduled }.select()
        PhoneBackEnd.waitShown(root, "Harbour Pilots")

        // The series tile (its art takes the tap) opens the series' scheduled list of the episodes still to come.
        fun clickable(v: View): View? = if (v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == "Harbour Pilots") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var tile = find(root())!!
        while (clickable(tile) == null) tile = tile.parent as View
        JobTestSupport.tap(clickable(tile)!!)
        return JobTestSupport.awaitStarted(SeriesRecordingsListActivity::class.java).also { seriesList = it }
    }
}
