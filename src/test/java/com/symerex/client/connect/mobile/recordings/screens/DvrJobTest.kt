package com.symerex.client.connect.mobile.recordings.screens

import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.mobile.PhoneBackEnd
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 30: signed in, the user opens the DVR tab of the main screen; its Recorded list shows the account's recordings
 * and its Scheduled tab the recordings still to come.
 */
@RunWith(RobolectricTestRunner::class)
class DvrJobTest {

    private fun recording(id: String, name: String, startOffset: Long, status: String): String {
        val start = System.currentTimeMillis() / 1000 + startOffset
        return """{"id":"$id","name":"$name","category":["movies"],"channel_id":"c1","program_id":"p$id","series_id":"",""" +
            """"recording_status":"$status","start_time":$start,"end_time":${start + 1800},""" +
            """"recording_start_time":$start,"recording_end_time":${start + 1800}}"""
    }

    private val recordings = listOf(
        recording("r1", "Harbour Lights", -7200, "completed"),
        recording("r2", "Night Market", -3600, "completed"),
        // A harmless slip: a recording the back end failed to make is not listed.
        recording("r3", "Broken Signal", -5400, "error"),
        recording("r4", "Morning Tide", 3600, "scheduled"),
        recording("r5", "Evening Tide", 7200, "scheduled"))

    private val backEnd = PhoneBackEnd(linkedMapOf(
        "/usage_summary.json" to """{"time_used":3600,"time_available":32400,"time_alloted":36000}""",
        "/all.json" to """{"recordings":{"recording":[${recordings.joinToString(",")}]},"series_recordings":{"series_recording":[]}}""",
        // The guide's channel list fails; the recordings are listed all the same.
        "ref_types=channel" to MockResponse().setResponseCode(500)))

    @After
    fun tearDown() = backEnd.endSignedIn()

    @Test
    fun theDvrTabListsTheRecordedAndTheScheduledRecordings() {
        val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        val root = { main.window.decorView }

        // The main screen's DVR tab (its icon tab) opens the manage-recordings screen on its Recorded list.
        PhoneBackEnd.waitUntilShown { dvrTab(main) != null }
        dvrTab(main)!!.select()
        PhoneBackEnd.waitShown(root, main.getString(R.string.recorded_tab_title), main.getString(R.string.scheduled_tab_title))
        PhoneBackEnd.waitShown(root, "Harbour Lights", "Night Market")
        assertTrue(PhoneBackEnd.shownTexts(root()).none { it.contains("Broken Signal") })

        // The Scheduled tab lists the recordings still to come.
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }
            .single { it.customView?.findViewById<TextView>(android.R.id.text1)?.text == main.getString(R.string.scheduled_tab_title) }.select()
        PhoneBackEnd.waitShown(root, "Morning Tide", "Evening Tide")
    }

    private fun dvrTab(main: com.symerex.client.connect.mobile.MainActivity) = main.tabLayout?.let { tabs ->
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.firstOrNull { it.customView?.id == R.id.dvr_tab }
    }
}
