package com.symerex.client.connect.mobile.recordings.screens

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.details.DetailsActivity
import com.fortcollins.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.RecordingRequestData
import com.symerex.client.connect.core.datasources.RecordingRequestType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity
import com.symerex.client.connect.mobile.playback.PlaybackBackEnd
import com.symerex.client.connect.mobile.playback.ShadowPublishingMediaSession
import com.symerex.client.connect.mobile.playback.ShadowSessionMediaController
import com.symerex.client.connect.mobile.playback.ShadowSessionTransportControls
import com.symerex.client.connect.mobile.recordings.MovieRecordingDetailActivity
import com.symerex.client.connect.mobile.recordings.RecordingActionsDialog
import com.symerex.client.connect.mobile.recordings.SeriesRecordingsListActivity
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.vending.VendingManager
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stream.session.VendorStreamSession
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Job 30: signed in, the user opens the DVR tab of the main screen; its Recorded list shows the account's recordings
 * and its Scheduled tab the recordings still to come.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPublishingMediaSession::class, ShadowSessionMediaController::class, ShadowSessionTransportControls::class])
class DvrJobTest {

    private fun recording(id: String, name: String, startOffset: Long, status: String, series: String = "", description: String = ""): String {
        val start = System.currentTimeMillis() / 1000 + startOffset
        return """{"id":"$id","name":"$name","category":["${if (series.isEmpty()) "movies" else "tv"}"],"channel_id":"c1","program_id":"p$id","series_id":"$series","description":"$description",""" +
            """"recording_status":"$status","start_time":$start,"end_time":${start + 1800},""" +
            """"recording_start_time":$start,"recording_end_time":${start + 1800}}"""
    }

    private val recordings = listOf(
        recording("r1", "Harbour Lights", -7200, "completed"),
        recording("r2", "Night Market", -3600, "completed"),
        // A harmless slip: a recording the back end failed to make is not listed.
        recording("r3", "Broken Signal", -5400, "error"),
        recording("r4", "Morning Tide", 3600, "scheduled", description = "The harbour at first light."),
        recording("r5", "Evening Tide", 7200, "scheduled"),
        // Two recorded episodes of a series, the second on another channel.
        recording("r6", "Keel Laying", -10800, "completed", "s7"),
        recording("r7", "Sea Trials", -9000, "completed", "s7").replace("\"c1\"", "\"c2\""))

    /** The deletes the mock has answered: the first succeeds, a later one fails (a slip of the back end). */
    private val deletes = AtomicInteger()

    private val routes = linkedMapOf<String, Any>(
        "/usage_summary.json" to """{"time_used":3600,"time_available":32400,"time_alloted":36000}""",
        "/all.json" to """{"recordings":{"recording":[${recordings.joinToString(",")}]},"series_recordings":{"series_recording":[]}}""",
        // The guide's channel list fails; the recordings are listed all the same.
        "ref_types=channel" to MockResponse().setResponseCode(500),
        "series_ids=s7" to """{"inventories": [{"id": "s7", "type": "series", "name": "Shipwrights"}]}""",
        // The scheduled movie's recording and its guide program, which its recording page loads.
        "single.json?status=all&programIds=pr4" to """{"recording": [${recordings[3]}]}""",
        "programs=pr4" to """{"total":1,"programs":[{"id":"pr4","name":"Morning Tide","description":"The harbour at first light.",""" +
            """"channel_id":"c1","category":["movies"],"genre_list":["Drama"],"start_time":${System.currentTimeMillis() / 1000 + 3600}}]}""",
        // The single-recording actions answer the recording they were sent; a second delete and a cancel fail.
        "/single.json" to { path: String -> if (path.contains("action=cancel") || path.contains("action=delete") && deletes.incrementAndGet() > 1)
            MockResponse().setResponseCode(500).setBody("""{"error_code":"GS-500"}""") else """{"id": "r0"}""" })

    private var backEnd = PhoneBackEnd(routes)
    private var playPage: ActivityController<out DetailsActivity>? = null

    @After
    fun tearDown() {
        // The user leaves the recording's page before its back end goes: its play and refreshes end with the case.
        playPage?.pause()?.stop()?.destroy()
        // The main screen ends with its case: the next case's start refreshes every screen still listening, and this
        // one's feed would reload from this case's stopped mock, its network alert holding back that case's alerts.
        backEnd.mainScreen.pause().stop().destroy()
        backEnd.endSignedIn()
        // What a sign-out drops: the next case's start sets up the recordings and the vending on its own back end.
        RecordingManager.reset()
        VendingManager.instance = null
        // A play keeps its stream service, which asks the back end it was made for.
        VendorStreamSession.streamService = null
    }

    @Test
    fun theDvrTabListsTheRecordedAndTheScheduledRecordings() {
        val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        val root = { main.window.decorView }

        // The main screen's DVR tab (its icon tab) opens the manage-recordings screen on its Recorded list.
        PhoneBackEnd.waitUntilShown { dvrTab(main) != null }
        dvrTab(main)!!.select()
        PhoneBackEnd.waitShown(root, main.getString(R.string.recorded_tab_title), main.getString(R.string.scheduled_tab_title))
        // The Recorded list: the series section (one tile for the series) over the movies section, scrolled to.
        PhoneBackEnd.waitShown(root, "Keel Laying")
        scrollLists(root(), true)
        PhoneBackEnd.waitShown(root, "Harbour Lights", "Night Market")
        assertTrue(PhoneBackEnd.shownTexts(root()).none { it.contains("Broken Signal") })

        // The series tile opens the series' recordings, listing its two episodes; an episode's actions sheet
        // deletes it on the back end.
        scrollLists(root(), false)
        PhoneBackEnd.waitShown(root, "Keel Laying")
        tapTile(root(), "Keel Laying")
        val series = JobTestSupport.awaitStarted(SeriesRecordingsListActivity::class.java).get()
        val seriesRoot = { series.window.decorView }
        PhoneBackEnd.waitUntilShown { PhoneBackEnd.shownTexts(seriesRoot()).let { texts ->
            listOf("Keel Laying", "Sea Trials").all { title -> texts.any { it.endsWith(title) } } } }
        val row = PhoneBackEnd.shownTexts(seriesRoot()).first { it.endsWith("Sea Trials") }
        val item = series.findViewById<RecyclerView>(R.id.details_recycler_view)!!.let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { PhoneBackEnd.allTexts(it).contains(row) } }
        // The episode's title, its air time and its actions button each have a spot of their own.
        JobTestSupport.assertApart(item.findViewById(R.id.recording_episode_primary_title)!!,
            item.findViewById(R.id.recording_episode_date_time)!!, item.findViewById(R.id.recordings_more_actions_button)!!)
        deleteThroughSheet(series, item, true)
        // One delete reaches the back end, its alert closes and the episode leaves the list.
        PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.isShowing == false &&
            PhoneBackEnd.shownTexts(seriesRoot()).none { it.endsWith("Sea Trials") } }
        assertEquals(1, backEnd.paths.count { it.contains("/single.json") && it.contains("action=delete") })

        // A delete the back end fails shows its recording error, and the episode stays.
        val other = series.findViewById<RecyclerView>(R.id.details_recycler_view)!!.let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { v -> PhoneBackEnd.allTexts(v).any { it.endsWith("Keel Laying") } } }
        deleteThroughSheet(series, other, false)
        PhoneBackEnd.waitUntilShown { deletes.get() == 2 }
        assertRecordingError()
        assertTrue(PhoneBackEnd.shownTexts(seriesRoot()).any { it.endsWith("Keel Laying") })
        PhoneBackEnd.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Cancel")
        series.finish()

        // The Scheduled tab lists the recordings still to come.
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }
            .single { it.customView?.findViewById<TextView>(android.R.id.text1)?.text == main.getString(R.string.scheduled_tab_title) }.select()
        PhoneBackEnd.waitShown(root, "Morning Tide", "Evening Tide")

        // A scheduled movie opens its recording page, whose cancel button cancels it on the back end.
        tapTile(root(), "Morning Tide")
        val movie = JobTestSupport.awaitStarted(MovieRecordingDetailActivity::class.java).get()
        val movieRoot = { movie.window.decorView }
        val info = movie.getString(R.string.more_info_button_title)
        PhoneBackEnd.waitShown(movieRoot, movie.getString(R.string.cancel_btn), info)
        // Once its program has come, its info button shows the recording's title and description; back closes them.
        PhoneBackEnd.waitUntilShown { backEnd.paths.any { it.contains("programs=pr4") } }
        val settled = System.currentTimeMillis() + 1000
        PhoneBackEnd.waitUntilShown { System.currentTimeMillis() > settled }
        PhoneBackEnd.tap(movieRoot(), info)
        PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { PhoneBackEnd.shownTexts(it.window!!.decorView).let { texts ->
            texts.any { text -> text.startsWith("Morning Tide") } && texts.contains("The harbour at first light.") } } == true }
        ShadowDialog.getLatestDialog().onBackPressed()
        PhoneBackEnd.tap(movieRoot(), movie.getString(R.string.cancel_btn))
        assertEquals(View.VISIBLE, movie.spinner.visibility)
        PhoneBackEnd.waitUntilShown { backEnd.paths.any { it.contains("/single.json") && it.contains("action=cancel") } }
        // The back end fails the cancel: its recording error shows.
        assertRecordingError()
    }

    @Test
    fun theRecentlyRecordedFeedListsTheRecordingsAlreadyMade() {
        backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        PhoneBackEnd.waitUntilShown { RecordingManager.recordingDatabase.recordingBox.count() > 0 }
        // The home's "recently_recorded" row asks its source for the recordings of every category.
        val titles = ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_RECORDED)
            .load(RecordingRequestData(RecordingRequestType.INDIVIDUAL_ALL)).map { it.title }.toList().toFuture()
        PhoneBackEnd.waitUntilShown { titles.isDone }
        assertTrue(titles.get().toString(), "Harbour Lights" in titles.get() && "Morning Tide" !in titles.get())
    }

    @Test
    fun aRecordedMovieTappedOnTheDvrTabPlays() {
        val page = tapARecording("Harbour Lights", listOf(1), MovieDetailsActivity::class.java)
        PhoneBackEnd.waitUntilShown { page.playbackController?.fragment?.mediaSession?.session?.player?.player?.playerState == PlayerState.PLAY }
        assertTrue(backEnd.sent.toString(), backEnd.sent.any { (path, body) -> path.contains("/stream_sessions/") && body.contains("\"ref_id\":\"m-r1\"") })
        assertEquals("Harbour Lights", tapThePlayer(page))
    }

    @Test
    fun aRecordedMovieWhoseMediaCannotBeResolvedShowsAnErrorAlert() {
        // The stream session of the recording's media meets a server error: the page shows the media error, closed with OK.
        val page = tapARecording("Harbour Lights", listOf(1), MovieDetailsActivity::class.java, "/stream_sessions/" to MockResponse().setResponseCode(500))
        PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { PhoneBackEnd.shownTexts(it.window!!.decorView).contains("Media error") } == true }
        val texts = PhoneBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(texts.toString(), texts.contains("OK") && texts.any { it.startsWith("Media error.\n") && it.contains("500") })
        assertTrue(backEnd.sent.toString(), backEnd.sent.any { (path, body) -> path.contains("/recording/play.json") && body.contains("\"ref_id\":\"m-r1\"") })
        PhoneBackEnd.tap(ShadowDialog.getLatestDialog().window!!.decorView, "OK")
        PhoneBackEnd.waitUntilShown { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(page.playbackController?.fragment?.mediaSession?.session?.player?.player?.playerState != PlayerState.PLAY)
    }

    @Test
    fun aRecordedEpisodeTappedOnTheDvrTabPlays() {
        // The series' tile (its first episode's) plays that episode: the episode's page opens and plays its media.
        val page = tapARecording("Keel Laying", listOf(6, 7), SeriesEpisodeDetailsActivity::class.java)
        PhoneBackEnd.waitUntilShown { page.playbackController?.fragment?.mediaSession?.session?.player?.player?.playerState == PlayerState.PLAY }
        assertTrue(backEnd.sent.toString(), backEnd.sent.any { (path, body) -> path.contains("/stream_sessions/") && body.contains("\"ref_id\":\"m-r6\"") })
        assertEquals("Keel Laying", tapThePlayer(page))
    }

    @Test
    fun aRecordedEpisodesPlayButtonInItsSeriesListPlaysIt() {
        // The series' first episode was recorded on a channel whose recordings don't play out of home: its tile
        // opens the series' list, where the second episode's Play plays that one.
        val ndvrOff = """{"result": ${SignedInTv.channel("c1", "Harbor One", 101).replace("\"extended_metadata_attribute\":[]",
            "\"extended_metadata_attribute\":[{\"field_name\":\"em_out_of_home_ndvr_playback_ssmi\",\"field_value\":[\"disabled\"]}]")}}"""
        val page = tapARecording("Keel Laying", listOf(7, 6), SeriesEpisodeDetailsActivity::class.java,
            "ref_types=channel" to """{"total": 1, "hits": [$ndvrOff]}""") {
            val series = JobTestSupport.awaitStarted(SeriesRecordingsListActivity::class.java).get()
            PhoneBackEnd.waitUntilShown { PhoneBackEnd.shownTexts(series.window.decorView).any { it.endsWith("Sea Trials") } }
            val item = series.findViewById<RecyclerView>(R.id.details_recycler_view)!!.let { list ->
                (0 until list.childCount).map { list.getChildAt(it) }.first { v -> PhoneBackEnd.allTexts(v).any { it.endsWith("Sea Trials") } } }
            JobTestSupport.tap(item.findViewById<View>(R.id.play_btn)!!)
        }
        PhoneBackEnd.waitUntilShown { page.playbackController?.fragment?.mediaSession?.session?.player?.player?.playerState == PlayerState.PLAY }
        assertTrue(backEnd.sent.toString(), backEnd.sent.any { (path, body) -> path.contains("/stream_sessions/") && body.contains("\"ref_id\":\"m-r7\"") })
        assertEquals("Sea Trials", tapThePlayer(page))
    }

    /**
     * Signs in with the recordings [ids] playable, opens the DVR tab and taps [tile]; once the user picks a profile
     * the recording's [page] opens (returned), asks for the stream session of the first one's media (m-r<id>) and plays it.
     * [slip] (a path and its answer) replaces the case's answer for that path; [then] are the user's steps after the tap.
     */
    private fun <T : DetailsActivity> tapARecording(tile: String, ids: List<Int>, page: Class<T>, vararg slip: Pair<String, Any>, then: () -> Unit = {}): T {
        // The operator lets recordings play out of home (where the made-up account is), with its media policy.
        // The recordings with what their play reads, the first one's look-up, the account's purchase and its one
        // profile, and the stream session.
        val played = recordings.mapIndexed { i, it -> if (i + 1 !in ids) it else it.replace("\"series_id\"",
            "\"sku_id\":[\"s1\"],\"rec_uid\":\"ur${i + 1}\",\"media_id\":\"m-r${i + 1}\",\"media_class\":\"recording\",\"series_id\"") }
        backEnd = PhoneBackEnd(linkedMapOf<String, Any>(
            "/all.json" to """{"recordings":{"recording":[${played.joinToString(",")}]},"series_recordings":{"series_recording":[]}}""",
            "single.json?status=all&programIds=pr${ids[0]}" to """{"recording": [${played[ids[0] - 1]}]}""",
            "/purchases.json" to """{"purchase_infos": [{"offer_id": "o1", "status": "ACTIVE", "offer_type": "vod", "sku_ids": ["s1"]}]}""",
            "/offers.json" to """{"offers": [{"offer_id": "o1", "name": "Shows", "offer_type": "vod", "sku": ["s1"]}]}""",
            "/stream_sessions/" to """{"keep_alive_time": 120}""",
            "/profiles.json" to """{"profiles": [{"profile_id": "p1", "account_id": "acct-7", "first_name": "Ada", "user_nick_name": "Ada",
                "is_admin_profile": "true", "eula_accepted": "true"}], "profile_stat": {"max": 5, "registered": 1}}""", *slip) + (routes - slip.map { it.first }), """"enable_play_recordings_ooh": true, "recording_delay_sec": 60, "media_quality": "HD",
            "startover_availability_multiplier": 1.0, "media_policy": {}, "switchgroup_config_value_map": {}, "mediaclass_transport_map": {"recording": "DASH"},""")
        val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        val root = { main.window.decorView }
        PhoneBackEnd.waitUntilShown { dvrTab(main) != null }
        dvrTab(main)!!.select()
        PhoneBackEnd.waitShown(root, "Keel Laying")
        // The movies' section is under the series' one.
        scrollLists(root(), tile != "Keel Laying")
        PhoneBackEnd.waitShown(root, tile)
        tapTile(root(), tile)
        then()
        PlaybackBackEnd.pickProfile("Ada")
        val controller = JobTestSupport.awaitStarted(page)
        playPage = controller
        return controller.get()
    }

    /** Taps the full-screen player of [page], which shows its controls; returns the recording they name. */
    private fun tapThePlayer(page: DetailsActivity): String {
        val fragment = page.playbackController!!.fragment!!
        val now = SystemClock.uptimeMillis()
        fragment.interceptLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540f, 960f, 0))
        fragment.interceptLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 540f, 960f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100L))
        return fragment.fullScreenControls.headerTextView1.text.toString()
    }

    /** The shown alert is the recording error, titled, with the back end's code (then the support code) and its Cancel and Try again. */
    private fun assertRecordingError() {
        PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            PhoneBackEnd.shownTexts(it.window!!.decorView).contains("Try again") } == true }
        val texts = PhoneBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Recording error", "Cancel", "Try again")) &&
            texts.any { it.startsWith("Recording error: GS-500.\n") })
    }

    /** Opens [row]'s actions sheet (whose shown buttons carry words), taps Delete and confirms with yes. */
    private fun deleteThroughSheet(series: SeriesRecordingsListActivity, row: View, checkLabels: Boolean) {
        JobTestSupport.tap(row.findViewById<View>(R.id.recordings_more_actions_button)!!)
        val sheet = { series.supportFragmentManager.findFragmentByTag("actions_bottom_dialog_fragment") as? RecordingActionsDialog }
        PhoneBackEnd.waitUntilShown { sheet()?.view?.findViewById<View>(R.id.btn_delete)?.isShown == true }
        if (checkLabels) {
            PhoneBackEnd.waitShown({ sheet()!!.requireView() },
                series.getString(R.string.more_info_button_title), series.getString(R.string.delete_button_title))
            // The actions this episode hides carry their words as well.
            assertTrue(listOf(R.id.btn_cancel, R.id.btn_extend, R.id.btn_stop).all { sheet()!!.requireView().findViewById<TextView>(it)!!.text.isNotEmpty() })
        }
        JobTestSupport.tap(sheet()!!.requireView().findViewById<View>(R.id.btn_delete)!!)
        // The delete asks to be confirmed with Yes and No; the user taps Yes.
        PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { PhoneBackEnd.shownTexts(it.window!!.decorView).contains("Yes") } == true }
        assertTrue(PhoneBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("No"))
        PhoneBackEnd.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        // The list shows its spinner while the delete runs.
        assertEquals(View.VISIBLE, series.seriesRecordingsListFragment.spinner.visibility)
    }

    /** Scrolls each shown list under [root] to its end ([end]) or its start, so those sections are laid out. */
    private fun scrollLists(root: View, end: Boolean) {
        if (root is RecyclerView && root.isShown) root.adapter?.let { root.scrollToPosition(if (end) it.itemCount - 1 else 0) }
        if (root is ViewGroup) for (i in 0 until root.childCount) scrollLists(root.getChildAt(i), end)
    }

    /** Taps the tile that shows [title]: the nearest view around the title that takes clicks (the tile's art). */
    private fun tapTile(root: View, title: String) {
        fun clickable(v: View): View? = if (v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
        JobTestSupport.settle(root)
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == title && v.getGlobalVisibleRect(android.graphics.Rect())) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view = find(root) ?: throw AssertionError("no $title shown in " + PhoneBackEnd.shownTexts(root))
        while (clickable(view) == null) view = view.parent as View
        JobTestSupport.tap(clickable(view)!!)
    }

    companion object {
        /** The main screen's DVR tab (its icon tab). */
        fun dvrTab(main: com.symerex.client.connect.mobile.MainActivity) = main.tabLayout?.let { tabs ->
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.firstOrNull { it.customView?.id == R.id.dvr_tab }
        }
    }
}
