package com.symerex.client.connect.tv.settings.recording

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.captions.MediaSessionHolder
import app.connect.component.ConnectComponentImpl
import app.mainmenu.MainMenuFragment
import app.recording.series.RecordedEpisodesFragment
import app.recording.series.ScheduledEpisodesFragment
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.settings.SettingsMenuFragment
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.vending.VendingManager
import stream.session.VendorStreamSession
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Job 13: signed in, the remote's DVR key opens the recordings manager, which lists the account's recordings; OK on a
 * recorded movie opens its details.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class RecordingSettingsJobTest {

    private var app: SignedInTv? = null

    @After
    fun tearDown() {
        // The shell ends with its test, so its screens stop listening for recording updates (a recording's details would
        // read the next test's series rule as a recording).
        app?.shellController?.pause()?.stop()?.destroy()
        app?.stop()
        VidManager.getInstance().reset()
        // The stream sessions' service, made on the first play, names this test's server.
        VendorStreamSession.streamService = null
    }

    private fun recording(id: String, name: String, category: String, series: String, startOffset: Long): String {
        val start = System.currentTimeMillis() / 1000 + startOffset
        return """{"id":"$id","name":"$name","category":["$category"],"channel_id":"c1","program_id":"p$id","series_id":"$series",""" +
            """"recording_status":"${if (startOffset < 0) "completed" else "scheduled"}","start_time":$start,"end_time":${start + 1800},""" +
            """"recording_start_time":$start,"recording_end_time":${start + 1800}}"""
    }

    private val flags = """{"allow_anonymous_mode": false, "enable_multi_vid": true, "enable_background_vending": true, "enable_recordings": true}"""

    /**
     * Signs in with the account's [recordings] and a bought offer, and opens the DVR manager with the remote's DVR key; its view.
     * [config] adds to the operator's settings, [series] the account's series rules, [more] answers the job's other paths.
     */
    private fun openManager(recordings: List<String>, config: String = "", series: String = "", more: (String) -> MockResponse? = { null }): View {
        // Each test's start is a new app process, whose vending loads the account's purchases at sign-in.
        VendingManager.instance = null
        AppManagerTasks.initVendingManager(AppManager.instance)
        // The operator's DVR settings: which allotment means unlimited, and how often recordings refresh; its TV screens
        // focus their default button at once.
        val dvrConfig = ""","unlimited_storage_quota":-1,"manage_recordings_refresh_policy_sec":0,"recordings_refresh_policy_sec":3600"""
        val app = SignedInTv(dvrConfig + config) { request ->
            val path = request.path!!
            when {
                path.contains("/usage_summary.json") ->
                    MockResponse().setBody("""{"time_used":3600,"time_available":32400,"time_alloted":36000}""")
                path.contains("/all.json") -> MockResponse().setBody(
                    """{"recordings":{"recording":[${recordings.joinToString(",")}]},"series_recordings":{"series_recording":[$series]}}""")
                // The account has bought an offer.
                path.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"live","sku_ids":["s1"]}]}""")
                path.contains("/offers.json") -> MockResponse().setBody("""{"offers":[{"offer_id":"o1","name":"Live","offer_type":"live","sku":["s1"]}]}""")
                else -> more(path)
            }
        }.signIn(flags)
        this.app = app

        // The sign-in's recordings refresh learns the account's DVR quota and its recordings.
        app.await("quota and recordings loaded") { RecordingManager.quotaType == QuotaType.FIXED && RecordingManager.programLoader.state == "completed" }
        app.await("the bought offer loaded") { VendingManager.getInstance().purchasedOfferIds.isNotEmpty() }
        app.press(KeyEvent.KEYCODE_DVR)
        app.await("DVR manager opens") { app.tv.fragmentNavigator.currentFragment is RecordingSettingsFragment }
        return app.tv.fragmentNavigator.currentFragment!!.requireView()
    }

    @Test
    fun theDvrKeyOpensTheRecordingsManagerListingTheRecordings() {
        val screen = openManager(listOf(
            recording("r1", "Harbour Lights", "movies", "", -7200),
            recording("r2", "Night Market", "movies", "", -3600),
            // A harmless slip: a recording the back end failed to make is not listed.
            recording("r3", "Broken Signal", "movies", "", -5400).replace("\"completed\"", "\"error\"")))
        val app = app!!

        assertTrue(app.paths.toString(), app.paths.any { it.contains("/recording/") && it.contains("/all.json") })
        // The recorded tab's movie row holds a card per recording; a card shows its title while it has focus.
        app.await("recordings listed") { listOf("Harbour Lights", "Night Market").all { it in SignedInTv.boundTexts(screen) } }
        assertTrue(SignedInTv.boundTexts(screen).none { it.contains("Broken Signal") })

        // OK on a recorded movie's card opens its details: Play and More info side by side, RIGHT moving from Play to
        // More info.
        app.dpadTo("the recorded movie's card", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.cardview }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the recording's details, Play focused") { app.shell.window.decorView.findFocus()?.id == R.id.movie_recording_details_play_button }
        val details = app.tv.fragmentNavigator.currentFragment!!.requireView()
        JobTestSupport.assertApart(details.findViewById(R.id.movie_recording_details_play_button)!!, details.findViewById(R.id.movie_recording_details_info_button)!!)
        app.dpad(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.movie_recording_details_info_button, app.shell.window.decorView.findFocus()?.id)
    }

    /**
     * Job 13 by remote, at home: OK on the first recorded movie's card, then on its Play; [session] answers the recording's stream
     * session, [config] the operator's playback settings. Each recording names its media, their class and SKU; their channel is in
     * the lineup. Returns the recordings.
     */
    private fun playARecording(session: MockResponse, resolved: MockResponse? = null, config: String = SignedInTv.PLAY_CONFIG): List<String> {
        val recordings = listOf(recording("r1", "Harbour Lights", "movies", "", -7200), recording("r2", "Night Market", "movies", "", -3600)).mapIndexed { i, it ->
            it.replace("\"channel_id\"", "\"sku_id\":[\"s1\"],\"rec_uid\":\"u$i\",\"media_id\":\"m$i\",\"media_class\":\"recording\",\"channel_id\"") }
        // [resolved] answers the recording's look-up once Play is pressed. The viewer is at home: the operator marks the profile so.
        var playing = false
        val home = """{"profile_id":"p1","first_name":"Ada","eula_accepted":"true","extended_property":[{"name":"home_indicator","value":"yes"}]}"""
        val screen = openManager(recordings, config + ""","seek_thumbnail_quality":{"live":"sd","vod":"sd","recording":"sd"}""") { path ->
            when {
                path.contains("/current/profile.json") -> MockResponse().setBody(home)
                path.contains("/profiles.json") -> MockResponse().setBody("""{"profiles":[$home,{"profile_id":"p2"}],"profile_stat":{"max":5,"registered":2}}""")
                path.contains("programIds=pr1") -> resolved?.takeIf { playing } ?: MockResponse().setBody("""{"recording":[${recordings[0]}]}""")
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(SignedInTv.channel("c1", "One", 1), SignedInTv.channel("c2", "Two", 2)))
                path.contains("/recording/DASH/url_template_v2.json") -> MockResponse().setBody("""{"template":"http://localhost/hls/{MID}.m3u8"}""")
                path.contains("/recording/play.json") -> session
                else -> null
            }
        }
        val app = app!!
        app.await("recordings listed") { listOf("Harbour Lights", "Night Market").all { it in SignedInTv.boundTexts(screen) } }
        app.dpadTo("the recorded movie's card", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.cardview }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the recording's details, Play focused") { app.shell.window.decorView.findFocus()?.id == R.id.movie_recording_details_play_button }
        playing = true
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        return recordings
    }

    /** Play on a recorded movie's details plays the recording from its start: its stream session, then the player. */
    @Test
    fun playOnARecordedMoviePlaysItFromItsStart() {
        val recordings = playARecording(MockResponse().setBody("""{"keep_alive_time":120}"""))
        val app = app!!
        val session = { MediaSessionHolder.getInstance().session }
        app.await("the recording plays") { session()?.getDebugInfo()?.contains("m0.m3u8") == true && session()?.player?.player?.playerState == PlayerState.PLAY }
        val body = app.sent.single { it.first.contains("/stream_sessions/") && it.first.contains("/recording/") }.second
        val start = Regex("\"recording_start_time\":(\\d+)").find(recordings[0])!!.groupValues[1]
        assertTrue(body, body.contains("\"ref_id\":\"m0\"") && body.contains("\"current_stream_position\":$start,"))
        // The menus leave the video, whose header names the recording.
        app.await("the menus hidden") { app.tv.fragmentNavigator.currentFragment!!.isHidden }
        assertTrue(TvBackEnd.texts(app.tv.fragmentNavigator.loadingFragment.view).toString(), "Harbour Lights" in TvBackEnd.texts(app.tv.fragmentNavigator.loadingFragment.view))
    }

    /** The back end fails the recording's look-up as Play resolves it: an error alert shows, no stream session asked. */
    @Test
    fun aRecordingThatCannotBeResolvedShowsAnErrorAlert() {
        playARecording(MockResponse(), MockResponse().setResponseCode(500).setBody("""{"error_code":"GS-500"}"""))
        val app = app!!
        app.await("the error alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(TvBackEnd.texts(ShadowDialog.getLatestDialog().window!!.decorView).toString(),
            "Server not available" in TvBackEnd.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertTrue(app.sent.none { it.first.contains("/recording/play.json") })
    }

    /**
     * The back end fails the recording's stream session; the operator turns playback retries off (with them on, the error's
     * silent retry finds no item yet buffered to play again, and nothing shows): the error alert shows at once.
     */
    @Test
    fun aRecordingWhoseStreamSessionFailsShowsAnErrorAlert() {
        playARecording(MockResponse().setResponseCode(500).setBody("""{"error_code":"GS-500"}"""),
            config = SignedInTv.PLAY_CONFIG.replace("\"disable_playback_retry\":false", "\"disable_playback_retry\":true"))
        val app = app!!
        app.await("the error alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val texts = TvBackEnd.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(texts.toString(), "Server not available" in texts && "Try again" in texts)
    }

    /** Job 13 by remote: from a recorded card UP to the tabs, RIGHT to Scheduled, whose recordings the screen then lists. */
    @Test
    fun theRemoteMovesUpToTheTabsAndOverToScheduled() {
        val screen = openManager(listOf(
            recording("r1", "Harbour Lights", "movies", "", -7200),
            recording("s1", "Morning Regatta", "movies", "", 3600),
            recording("s2", "Evening Quiz", "movies", "", 7200)))
        val app = app!!
        app.await("the recorded movie listed") { "Harbour Lights" in SignedInTv.boundTexts(screen) }

        // The Recorded tab has focus as the manager opens; DOWN reaches the recorded movie's card (the row's title takes
        // focus only while accessibility is on).
        app.dpad(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(R.id.cardview, app.shell.window.decorView.findFocus()?.id)
        // From the card, UP reaches the Recorded tab.
        app.dpad(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(R.id.record_tab, app.shell.window.decorView.findFocus()?.id)
        app.dpadTo("the Scheduled tab", KeyEvent.KEYCODE_DPAD_RIGHT) { it.id == R.id.schedule_tab }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)

        app.await("the scheduled recordings listed") { listOf("Morning Regatta", "Evening Quiz").all { it in SignedInTv.boundTexts(screen) } }
        assertTrue(SignedInTv.boundTexts(screen).none { it == "Harbour Lights" })

        // DOWN to a scheduled card and UP again: focus comes back to the Scheduled tab, which keeps its list.
        app.dpadTo("a scheduled card", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.cardview }
        app.dpadTo("the tabs", KeyEvent.KEYCODE_DPAD_UP) { it.id == R.id.schedule_tab || it.id == R.id.record_tab }
        assertEquals(R.id.schedule_tab, app.shell.window.decorView.findFocus()?.id)
        assertTrue(SignedInTv.boundTexts(screen).containsAll(listOf("Morning Regatta", "Evening Quiz")))
        assertTrue(SignedInTv.boundTexts(screen).none { it == "Harbour Lights" })
        // The quota text shows apart from the tabs, and the meter apart from both.
        val meterRow = screen.requireViewById<View>(R.id.manage_recordings_fragment_container)
        JobTestSupport.assertApart(*listOf(R.id.record_tab, R.id.schedule_tab, R.id.recording_meter, R.id.recording_meter_unit_hours_used,
            R.id.recording_meter_unit_hours).map { meterRow.requireViewById<View>(it) }.toTypedArray())
    }

    /** Job 13 by remote: UP from the Recorded tab reaches the meter row's settings icon, shown; OK on it opens the settings menu. */
    @Test
    fun upFromTheTabsReachesTheSettingsIconWhoseOkOpensTheSettings() {
        val screen = openManager(listOf(recording("r1", "Harbour Lights", "movies", "", -7200), recording("r2", "Night Market", "movies", "", -3600)))
        val app = app!!
        app.await("recordings listed") { listOf("Harbour Lights", "Night Market").all { it in SignedInTv.boundTexts(screen) } }
        app.dpadTo("the settings icon", KeyEvent.KEYCODE_DPAD_UP) { it.id == R.id.settings_icon }
        val icon = app.shell.window.decorView.findFocus()!!
        assertTrue("${icon.width}x${icon.height}", icon.isShown && icon.width > 0 && icon.height > 0)
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the settings menu") { app.tv.fragmentNavigator.currentFragment is SettingsMenuFragment }
        assertTrue(app.tv.fragmentNavigator.currentFragment!!.requireView().requireViewById<View>(R.id.tv_settings_menu_option_help).isShown)
    }

    /**
     * Job 13 by remote: OK on a recorded series' card opens its episodes, each row showing the series, the episode's title
     * and its buttons apart; its Record opens the series' record options, whose title, rows and confirm button show apart.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun okOnARecordedSeriesListsItsEpisodesAndRecordOpensItsOptions() {
        fun episode(id: String, name: String, startOffset: Long) =
            recording(id, name, "tv", "ser1", startOffset).replace("\"series_id\"", "\"series_name\":\"Harbour Watch\",\"series_id\"")
        val screen = openManager(listOf(
            episode("e1", "Pilot Light", -7200),
            episode("e2", "Second Wind", -3600),
            // A harmless slip: an episode the back end failed to record is not listed.
            episode("e3", "Lost Tide", -5400).replace("\"completed\"", "\"error\"")),
            // Recordings play out of home, so each row offers Play; the start's live TV reads its playback settings.
            SignedInTv.PLAY_CONFIG + ""","enable_play_recordings_ooh":true""") { path ->
            when {
                // The back end fails a delete.
                path.contains("action=delete") -> MockResponse().setResponseCode(500).setBody("""{"error_code":"GS-500"}""")
                path.contains("series_ids=ser1") ->
                    MockResponse().setBody("""{"inventories":[{"id":"ser1","type":"series","name":"Harbour Watch","description":"Boats"}]}""")
                // The lineup, and the guide's search for the series' airings: channels One and Two carry it, as its options list.
                path.contains("ref_types=channel") ->
                    MockResponse().setBody(TvBackEnd.hits(SignedInTv.channel("c1", "One", 1), SignedInTv.channel("c2", "Two", 2)))
                path.contains("facets=channel_id") -> MockResponse().setBody(
                    """{"total":0,"hits":[],"navigators":[{"name":"channel_id","count":2,"entries":[{"name":"c1","count":2},{"name":"c2","count":1}]}]}""")
                // The series rule the options send: the back end answers with the rule made on each channel.
                path.contains("/recording/") && path.contains("/series.json") -> MockResponse().setBody("""{"series_id":"ser1","series_recording_info":[""" +
                    listOf("c1", "c2").joinToString(",") { """{"channel_id":"$it","series_recording":{"id":"sr$it","series_id":"ser1","channel_id":"$it",""" +
                        """"allow_repeat_recording":true,"post_roll_duration":"0","is_series_across_all_channels":false}}""" } + "]}")
                else -> null
            }
        }
        val app = app!!
        // The series row's card shows the series' latest recording.
        app.await("the recorded series listed") { "Manage recordings series" in SignedInTv.boundTexts(screen) && "Pilot Light" in SignedInTv.boundTexts(screen) }

        // DOWN to the series' card and OK: its page lists the two recorded episodes under the series' title.
        app.dpadTo("the recorded series' card", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.cardview }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the series' episodes listed") { app.tv.fragmentNavigator.currentFragment is RecordedEpisodesFragment &&
            SignedInTv.boundTexts(app.tv.fragmentNavigator.currentFragment!!.requireView()).let { shown -> listOf("Pilot Light", "Second Wind").all { name -> shown.any { it.contains(name) } } } }
        val page = app.tv.fragmentNavigator.currentFragment!!.requireView()
        assertTrue(SignedInTv.boundTexts(page).toString(), "Recorded episode screen: Harbour Watch" in SignedInTv.boundTexts(page))
        assertTrue(SignedInTv.boundTexts(page).none { it.contains("Lost Tide") })
        // Two recorded half-hour episodes: an hour.
        assertEquals("2 Episode, Meter unit hours: 1", page.requireViewById<android.widget.TextView>(R.id.recorded_hour_title).text.toString())
        // Each episode's row shows its title, air time and buttons apart, under the page's title and Record.
        fun rowOf(title: String): View {
            val found = ArrayList<View>()
            page.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
            var row = found.first { it.id == R.id.recording_item_secondary_textview }
            while (row.findViewById<View>(R.id.recording_item_delete_btn) == null) row = row.parent as View
            return row
        }
        val row = rowOf("Pilot Light")
        JobTestSupport.assertApart(*(listOf(page.requireViewById<View>(R.id.episode_recording_header_title), page.requireViewById(R.id.episode_recording_header_set_series)) +
            listOf(R.id.recording_item_secondary_textview, R.id.recording_item_tertiary_textview, R.id.recording_item_play_btn, R.id.recording_item_info_btn,
                R.id.recording_item_delete_btn).map { row.requireViewById<View>(it) }).toTypedArray())
        JobTestSupport.assertApart(row, rowOf("Second Wind"))
        // The first row's Play has focus; RIGHT moves on to its More info and Delete.
        assertEquals(R.id.recording_item_play_btn, app.shell.window.decorView.findFocus()?.id)
        app.dpad(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.recording_item_info_btn, app.shell.window.decorView.findFocus()?.id)
        app.dpad(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.recording_item_delete_btn, app.shell.window.decorView.findFocus()?.id)
        // OK on Delete asks to be sure with Yes and No; Yes sends the delete, which the back end fails: the recording error
        // shows, titled, with the back end's code (then the support code), Cancel and Try again; Cancel closes it.
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        val texts = { SignedInTv.boundTexts(ShadowDialog.getLatestDialog().window!!.decorView) }
        app.await("the delete confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts().toString(), texts().containsAll(listOf("Yes", "No")))
        SignedInTv.choose("Yes")
        app.await("the recording error") { ShadowDialog.getLatestDialog()?.isShowing == true && "Try again" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Recording error", "Cancel")) && texts().any { it.startsWith("Recording error: GS-500.\n") })
        val error = ShadowDialog.getLatestDialog()
        SignedInTv.choose("Cancel")
        app.await("the recording error closed") { !error.isShowing }

        // UP leaves the list for the header's Delete all, LEFT reaches Record; OK on it opens the series' record options:
        // its title, the episodes, channel and extra time rows and the confirm button apart. OK has focus, UP reaching each row in turn.
        app.dpad(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(R.id.episode_recording_header_delete_all, app.shell.window.decorView.findFocus()?.id)
        app.dpad(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(R.id.episode_recording_header_set_series, app.shell.window.decorView.findFocus()?.id)
        // The options name the series' channels from the lineup, which the start loads in its own time.
        app.await("the lineup loaded") { (AppManager.appDependencies as ConnectComponentImpl).getEpgManager().getChannel("c2", EpgDmaManager.EpgDmaMode.HomeLineUp) != null }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the series' record options") { (app.tv.fragmentNavigator.currentFragment as? SeriesRecordOptionsFragment)?.viewHolder?.optionContainer?.isShown == true }
        val options = (app.tv.fragmentNavigator.currentFragment as SeriesRecordOptionsFragment).viewHolder!!
        assertEquals("Harbour Watch Record options", options.titleText.text.toString())
        JobTestSupport.assertApart(options.titleText, options.episodesText, options.channelText, options.extendedTimeText, options.confirmButton)
        assertEquals(R.id.tv_record_option_confirm_btn, app.shell.window.decorView.findFocus()?.id)
        for (row in listOf(options.extendedTimeText, options.channelText, options.episodesText)) {
            app.dpad(KeyEvent.KEYCODE_DPAD_UP)
            assertEquals(row.id, app.shell.window.decorView.findFocus()?.id)
        }
        // DOWN to the channel row and OK: the channel list shows the series' channels above OK and Cancel, apart; the
        // remote reaches OK, which closes the list.
        app.dpad(KeyEvent.KEYCODE_DPAD_DOWN)
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the channel list") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.chan_list_view)?.isShown == true }
        val channels = ShadowDialog.getLatestDialog()
        app.await("the series' channels listed") { SignedInTv.boundTexts(channels.requireViewById<View>(R.id.chan_list_view)).let { shown ->
            listOf("One", "Two").all { name -> shown.any { it.contains(name) } } } }
        JobTestSupport.assertApart(*listOf(R.id.chan_list_view, R.id.button_ok, R.id.button_cancel).map { channels.requireViewById<View>(it) }.toTypedArray())
        SignedInTv.pressOn(channels.window!!, channels.requireViewById<View>(R.id.button_ok))
        app.await("the channel list closed") { !channels.isShowing }

        // UP to the episodes row and OK: new only becomes new and rerun.
        assertEquals("New only", options.episodesText.text.toString())
        app.dpadTo("the episodes row", KeyEvent.KEYCODE_DPAD_UP) { it === options.episodesText }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("New and rerun", options.episodesText.text.toString())
        // DOWN to the extra time row and OK: the extra time choice lists its durations; the remote picks the second,
        // which the row then shows in place of "On time".
        assertEquals("On time", options.extendedTimeText.text.toString())
        app.dpadTo("the extra time row", KeyEvent.KEYCODE_DPAD_DOWN) { it === options.extendedTimeText }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the extra time choice") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.post_roll_duration_button_view)?.isShown == true }
        val extraTime = ShadowDialog.getLatestDialog()
        val durations = extraTime.requireViewById<ViewGroup>(R.id.post_roll_duration_button_view)
        // Each button shows its duration in minutes.
        assertEquals(listOf("0", "5", "15", "30"), (0 until durations.childCount).map { (durations.getChildAt(it) as android.widget.TextView).text.toString() })
        SignedInTv.pressOn(extraTime.window!!, durations.getChildAt(1))
        app.await("the extra time choice closed") { !extraTime.isShowing }
        assertTrue(options.extendedTimeText.text.toString(), options.extendedTimeText.text.toString() != "On time")
        // DOWN to the confirm button and OK: the series rule goes to the back end (both channels, reruns allowed), the
        // confirmation shows and the options close on the series' episodes.
        app.dpadTo("the confirm button", KeyEvent.KEYCODE_DPAD_DOWN) { it === options.confirmButton }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the options closed") { app.tv.fragmentNavigator.currentFragment is RecordedEpisodesFragment }
        val rule = app.sent.last { it.first.contains("/recording/") && it.first.contains("/series.json") }.second
        assertTrue(rule, rule.contains(""""series_id":"ser1"""") &&
            listOf("c1", "c2").all { rule.contains("""{"channel_id":"$it","allow_repeat_recording":true""") })
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("Series recording confirmation"))
    }

    /**
     * Job 13 by remote, at home with the recordings' channel in the lineup: Play on a recorded episode's row of its series'
     * page plays the recording from its start: its stream session is asked for, and the player shows it.
     */
    @Test
    fun playOnARecordedEpisodesRowPlaysItFromItsStart() {
        val profile = """"profile_id":"p1","account_id":"acct-7","first_name":"Ada","user_name":"viewer@example.com","is_admin_profile":"true",""" +
            """"eula_accepted":"true","extended_property":[{"name":"home_indicator","value":"yes"}]"""
        // Each recorded episode carries what its playback needs: its SKU, its media and the copy's ids.
        fun episode(id: String, name: String, startOffset: Long) = id to recording(id, name, "tv", "ser1", startOffset)
            .replace("\"channel_id\"", "\"sku_id\":[\"s1\"],\"media_id\":\"m$id\",\"rec_uid\":\"u$id\",\"netpvr_shard_id\":\"sh1\",\"media_class\":\"recording\",\"channel_id\"")
        val episodes = mapOf(episode("e1", "Pilot Light", -7200), episode("e2", "Second Wind", -3600))
        val screen = openManager(episodes.values.toList(), SignedInTv.PLAY_CONFIG) { path ->
            val episode = episodes.entries.firstOrNull { path.contains("=p${it.key}") }?.value
            when {
                // The played episode's recording and its program, as the back end answers them by the program's id.
                path.contains("/single.json") && episode != null -> MockResponse().setBody("""{"recording":[$episode]}""")
                path.contains("programs.json?programs=") && episode != null ->
                    MockResponse().setBody("""{"total":1,"programs":[${episode.replace("\"id\":\"", "\"id\":\"p")}]}""")
                // The viewer is at home: the operator marks the account's profile so.
                path.contains("/current/profile.json") -> MockResponse().setBody("{$profile}")
                path.contains("/profiles.json") -> MockResponse().setBody("""{"profiles":[{$profile},""" +
                    """{"profile_id":"p2","account_id":"acct-7","first_name":"Ben","is_admin_profile":"false"}],"profile_stat":{"max":5,"registered":2}}""")
                path.contains("series_ids=ser1") ->
                    MockResponse().setBody("""{"inventories":[{"id":"ser1","type":"series","name":"Harbour Watch","description":"Boats"}]}""")
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(SignedInTv.channel("c1", "One", 1), SignedInTv.channel("c2", "Two", 2)))
                path.contains("/stream_sessions/") -> MockResponse().setBody("""{"keep_alive_time":120}""")
                path.contains("/recording/") && path.contains("/url_template_v2.json") -> MockResponse().setBody("""{"template":"http://localhost/rec/{MID}.m3u8"}""")
                else -> null
            }
        }
        val app = app!!
        app.await("the recorded series listed") { "Manage recordings series" in SignedInTv.boundTexts(screen) }
        app.dpadTo("the recorded series' card", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.cardview }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the series' episodes listed") { app.tv.fragmentNavigator.currentFragment is RecordedEpisodesFragment &&
            SignedInTv.boundTexts(app.tv.fragmentNavigator.currentFragment!!.requireView()).let { shown -> listOf("Pilot Light", "Second Wind").all { name -> shown.any { it.contains(name) } } } }
        // OK on the first row's Play (Pilot Light's): the recording's stream session asks for its media from its start, and
        // the player plays that media.
        assertEquals(R.id.recording_item_play_btn, app.shell.window.decorView.findFocus()?.id)
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        val start = episodes.getValue("e1").substringAfter("\"recording_start_time\":").substringBefore(",")
        app.await("the recording's stream session") { app.sent.any { (path, body) -> path.contains("/stream_sessions/") && path.contains("/recording/play.json") &&
            body.contains("\"ref_id\":\"me1\"") && body.contains("\"current_stream_position\":$start,") } }
        app.await("the recording playing") { app.tv.backgroundPlaybackFragment.mCurrentPlayback != null &&
            MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY }
        assertTrue(MediaSessionHolder.getInstance().session!!.getDebugInfo().contains("url: http://localhost/rec/me1.m3u8"))
        // The menus leave the video, back at the first screen as after the movie's Play (the series' page gone); the header
        // names the episode once its program is fetched.
        app.await("the menus hidden") { app.tv.fragmentNavigator.currentFragment!!.isHidden }
        assertTrue(app.tv.fragmentNavigator.currentFragment.toString(), app.tv.fragmentNavigator.currentFragment is MainMenuFragment)
        app.await("the header names the episode") { "Pilot Light" in TvBackEnd.texts(app.tv.fragmentNavigator.loadingFragment.view) }
    }

    /**
     * Job 13 by remote: OK on the Scheduled tab's series, which the account records on channel c1, opens its scheduled
     * episodes, those of [upcoming] the guide's search finds after one already begun; the page once loaded.
     */
    private fun openScheduledSeries(vararg upcoming: String): View {
        val now = System.currentTimeMillis() / 1000
        fun hit(id: String, name: String, start: Long) = """{"ref_id":"$id","ref_type":"program","program":{"id":"$id","type":"program",""" +
            """"name":"$name","series_id":"ser1","series_name":"Harbour Watch","channel_id":"c1","start_time":$start,"end_time":${start + 1800}}}"""
        val screen = openManager(emptyList(), series = """{"id":"sr1","series_id":"ser1","name":"Harbour Watch","channel_id":"c1","creation_time":${now - 600}}""") { path ->
            when {
                path.contains("series_ids=ser1") ->
                    MockResponse().setBody("""{"inventories":[{"id":"ser1","type":"series","name":"Harbour Watch","description":"Boats"}]}""")
                // The search answers by start time: first an episode already begun.
                path.contains("series_id=ser1") -> MockResponse().setBody(TvBackEnd.hits(hit("e0", "Lost Tide", now - 600),
                    *upcoming.mapIndexed { i, name -> hit("e${i + 1}", name, now + 3600L * (i + 1)) }.toTypedArray()))
                else -> null
            }
        }
        val app = app!!
        app.dpadTo("the Scheduled tab", KeyEvent.KEYCODE_DPAD_RIGHT) { it.id == R.id.schedule_tab }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the scheduled series listed") { "Manage recordings series" in SignedInTv.boundTexts(screen) }
        app.dpadTo("the scheduled series' card", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.cardview }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        val page = { app.tv.fragmentNavigator.currentFragment as? ScheduledEpisodesFragment }
        // The page's load ends in its recorded summary, the count of episodes it found.
        app.await("the series' schedule loaded") { page()?.view?.findViewById<android.widget.TextView>(R.id.recorded_hour_title)?.text?.isNotEmpty() == true }
        return page()!!.requireView()
    }

    @Test
    fun okOnAScheduledSeriesListsItsEpisodesStillToCome() {
        val page = openScheduledSeries("Pilot Light", "Second Wind")
        app!!.await("the episodes still to come listed") { SignedInTv.boundTexts(page).let { shown -> listOf("Pilot Light", "Second Wind").all { name -> shown.any { it.contains(name) } } } }
        assertTrue(SignedInTv.boundTexts(page).none { it.contains("Lost Tide") })
        assertEquals(View.GONE, page.requireViewById<View>(R.id.recorded_hour_title).visibility)
        assertEquals(View.GONE, page.requireViewById<View>(R.id.recording_no_result).visibility)
    }

    @Test
    fun aScheduledSeriesWithNoneToComeShowsTheEmptyMessageAndFocusesStop() {
        val page = openScheduledSeries()
        assertEquals(View.GONE, page.requireViewById<View>(R.id.recorded_hour_title).visibility)
        assertTrue(page.requireViewById<View>(R.id.recording_no_result).isShown)
        assertEquals(R.id.episode_recording_header_stop, app!!.shell.window.decorView.findFocus()?.id)
    }
}
