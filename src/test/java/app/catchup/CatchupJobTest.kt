package app.catchup

import android.os.Looper
import app.captions.MediaSessionHolder
import com.symerex.client.mediaengine.PlayerState
import stream.session.VendorStreamSession
import app.resources.VidManager
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.TvScreenHost
import com.symerex.client.rest.data.ChannelData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.After
import com.symerex.client.connect.tv.SignedInTv
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.TvBackEnd
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.details.series.SeriesEpisodeDetailsFragment

@RunWith(RobolectricTestRunner::class)
class CatchupJobTest {

    private var app: SignedInTv? = null

    @After
    fun tearDown() {
        app?.stop()
        VendorStreamSession.streamService = null
        // The next test's start picks its provider again.
        VidManager.getInstance().reset()
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun catchupShowsEachChannelsProgramsOfTheCurrentAndTheEarlierWindow() {
        val app = start()
        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view)
        // The catch-up link opens the catch-up screen on One's row; the window before the current one arrives and goes in front.
        app.openLink("https://localhost/action/@/navigate/catchup")
        app.await("the earlier window on One") { app.tv.fragmentNavigator.currentFragment is CatchupScreenFragment && "Early Show" in shown() }
        // The current window's program follows it; Two's row keeps its program though its earlier window failed.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        app.await("One's current program") { "Morning News" in shown() }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_DOWN)
        app.await("Two's current program") { "Cooking Hour" in shown() }
        assertTrue(shown().toString(), "No programs available." !in shown())
        // The focused tile shows its series' title over its image, its New badge (the program is no repeat) on the image, and
        // below it its texts, each on a spot of its own.
        app.await("the tile's badge") { "New" in TvBackEnd.texts(app.shell.window.decorView.findFocus()) }
        val tile = TvBackEnd.textViews(app.shell.window.decorView.findFocus())
        assertEquals(listOf("Kitchen Stories", "New", "Kitchen Stories", "Cooking Hour"), tile.take(4).map { it.text.toString() })
        JobTestSupport.assertApart(*tile.filter { it.text.toString() != "New" }.toTypedArray())
        // OK on Two's tile opens its own program's panel, the highlight staying on Two's row as it opens.
        val catchup = (app.tv.fragmentNavigator.currentFragment as CatchupScreenFragment).catchupFragment
        fun rowOf(view: View?): Int = catchup.verticalGridView.let { rows ->
            generateSequence(view) { it.parent as? View }.firstOrNull { it.parent == rows }?.let(rows::getChildAdapterPosition) ?: -1 }
        val highlightedRows = ArrayList<Int>()
        app.shell.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, now -> highlightedRows.add(rowOf(now)) }
        fun panelView() = app.shell.window.decorView.findFocus()?.takeIf { it.id == R.id.info_module_btnmoreinfo }
            ?.let { button -> generateSequence(button) { it.parent as? View }.firstOrNull { it.findViewById<View>(R.id.info_module_title) != null } }
        fun panel() = TvBackEnd.texts(panelView())
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Two's panel") { "Series info" in panel() }
        assertTrue(panel().toString(), "Cooking Hour" in panel())
        assertEquals(listOf(1), highlightedRows.distinct())
        // The panel's series title, the program's title and texts, and Series info show each on a spot of its own.
        JobTestSupport.assertApart(*TvBackEnd.textViews(panelView()).toTypedArray())
        // BACK closes the panel, the focus back on Two's card, on the screen still; OK opens the panel again.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_BACK)
        val card = app.shell.window.decorView.findFocus()
        assertTrue(TvBackEnd.texts(card).toString(), app.tv.fragmentNavigator.currentFragment is CatchupScreenFragment && rowOf(card) == 1 && "Cooking Hour" in TvBackEnd.texts(card))
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Two's panel again") { "Series info" in panel() }
        // Its Series info opens the page of the program (which has no shared ref): its series' title, its title and Series info.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Cooking Hour's page") { app.tv.fragmentNavigator.currentFragment is SeriesEpisodeDetailsFragment && shown().containsAll(listOf("Cooking Hour", "Series info")) }
        assertTrue(shown().toString(), "Kitchen Stories" in shown())
        // Below it the series' episodes: Full episodes over Cooking Hour's card, then the two coming airings under Upcoming
        // episodes. DOWN from Series info reaches Cooking Hour's card, DOWN again Soup Night's (not the row's title), RIGHT
        // Bread Day's; each card shows its title while it has focus, apart from its row's title.
        app.await("the series' episodes") { shown().containsAll(listOf("Full episodes", "Upcoming episodes")) }
        fun shownAs(text: String) = ArrayList<View>().also { app.shell.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { it.isShown }
        fun press(key: Int, title: String): View {
            SignedInTv.remote(app.shell.window, key)
            return app.shell.window.decorView.findFocus()!!.also { assertTrue(TvBackEnd.texts(it).toString(), title in TvBackEnd.texts(it)) }
        }
        JobTestSupport.assertApart(shownAs("Full episodes"), press(KeyEvent.KEYCODE_DPAD_DOWN, "Cooking Hour"))
        for (card in listOf(press(KeyEvent.KEYCODE_DPAD_DOWN, "Soup Night"), press(KeyEvent.KEYCODE_DPAD_RIGHT, "Bread Day"))) JobTestSupport.assertApart(shownAs("Upcoming episodes"), card)
        // BACK to the screen, UP to One's row: OK opens One's program's panel.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_BACK)
        app.await("the catch-up screen again") { app.tv.fragmentNavigator.currentFragment is CatchupScreenFragment }
        app.dpadTo("One's row", KeyEvent.KEYCODE_DPAD_UP) { rowOf(it) == 0 }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("One's panel") { "Series info" in panel() }
        assertTrue(panel().toString(), "Morning News" in panel())
        // Its Series info opens the page of a program of no series: its title and description, and no alert.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Morning News's page") { app.tv.fragmentNavigator.currentFragment is SeriesEpisodeDetailsFragment && shown().containsAll(listOf("Morning News", "Headlines at dawn")) }
        val alerts = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { TvBackEnd.texts(it.window!!.decorView) }
        assertTrue(alerts.toString(), alerts.isEmpty())
    }

    /**
     * Signs in on the TV (its client config with [config]) to two catch-up channels, their programs and Cooking Hour's series;
     * the back end has no catch-up recording for the program [lacking].
     */
    private fun start(config: String = "", home: Boolean = false, lacking: String = ""): SignedInTv {
        val now = System.currentTimeMillis() / 1000
        fun channel(id: String, name: String, number: Int) = SignedInTv.channel(id, name, number)
            .replace("\"is_catchup_enabled\":false,\"catchup_duration\":0", "\"is_catchup_enabled\":true,\"catchup_duration\":86400")
        fun program(id: String, name: String, channel: String, start: Long) =
            """{"ref_id":"$id","ref_type":"program","program":{"id":"$id","type":"program","name":"$name","channel_id":"$channel","start_time":$start,"end_time":${start + 3600},"is_catchup_enabled":true,"catchup_duration":86400}}"""
        val app = SignedInTv(config + if (home) SignedInTv.PLAY_CONFIG else "") { request ->
            val path = request.path!!
            when {
                // At home, the account's profile says so.
                home && path.contains("profile") && JobTestSupport.startAnswer(request) != null -> MockResponse().setBody(JobTestSupport.startAnswer(request)!!.getBody()!!.readUtf8()
                    .replace("{\"profile_id\": \"p1\"", """{"extended_property": [{"name": "home_indicator", "value": "yes"}], "profile_id": "p1""""))
                // Each program's catch-up recording, with what its playback needs; its media plays from the recording template.
                path.contains("/catchup/recording_details.json") -> { val p = path.substringAfter("program_ids=").substringBefore("&")
                    if (p == lacking) MockResponse().setBody("""{"recording":[]}""") else
                    MockResponse().setBody("""{"recording":[{"id":"r$p","program_id":"$p","channel_id":"c${p.drop(1)}","name":"Catch-up $p","sku_id":["s1"],"media_id":"mr$p","rec_uid":"ur$p","netpvr_shard_id":"sh1",""" +
                        """"media_class":"recording","category":["series"],"recording_start_time":${now - 7200},"recording_end_time":${now - 3600},"start_time":${now - 7200},"end_time":${now - 3600}}]}""") }
                path.contains("/recording/") && path.contains("/url_template_v2.json") -> MockResponse().setBody("""{"template":"http://localhost/rec/{MID}.m3u8"}""")
                path.contains("/stream_sessions/") -> SignedInTv.liveTv(request)
                // The account has bought the channels' offer.
                path.contains("/purchases.json") || path.contains("/offers.json") -> SignedInTv.liveTv(request)
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(channel("c1", "One", 1), channel("c2", "Two", 2)))
                // Kitchen Stories airs two more episodes on Two in the coming days.
                path.contains("series_id=s2") && path.contains("timeslice=604800&") && path.contains("start_time=") && !path.contains("facets") -> MockResponse().setBody(TvBackEnd.hits(
                    program("p3", "Soup Night", "c2", now + 2 * 86400), program("p4", "Bread Day", "c2", now + 3 * 86400)).replace("\"channel_id\"", "\"series_id\":\"s2\",\"channel_id\""))
                path.contains("series_id=s2") -> MockResponse().setBody(TvBackEnd.hits(program("p2", "Cooking Hour", "c2", now - 7200).replace("\"channel_id\"", "\"series_id\":\"s2\",\"channel_id\"")))
                // The current window's programs of both channels (Cooking Hour names its series); the window before it: one program on
                // One, an error on Two.
                path.contains("ref_types=program") && path.contains("channel_id=c1%2Cc2") ->
                    MockResponse().setBody(TvBackEnd.hits(program("p1", "Morning News", "c1", now - 7200),
                        program("p2", "Cooking Hour", "c2", now - 7200).replace("\"channel_id\"", "\"series_name\":\"Kitchen Stories\",\"channel_id\"")))
                path.contains("ref_types=program") && path.contains("channel_id=c1") -> MockResponse().setBody(TvBackEnd.hits(program("p0", "Early Show", "c1", now - 14 * 3600)))
                path.contains("ref_types=program") -> MockResponse().setResponseCode(500)
                // Morning News belongs to no series: its program has no series_id.
                path.contains("programs.json?programs=p1") -> MockResponse().setBody("""{"total":1,"programs":[{"id":"p1","name":"Morning News","category":["news"],"is_catchup_enabled":true,"description":"Headlines at dawn","channel_id":"c1","start_time":${now - 7200},"end_time":${now - 3600}}]}""")
                // Cooking Hour is an episode of the series Kitchen Stories; the series page loads the program, then its series.
                path.contains("programs.json?programs=p2") -> MockResponse().setBody("""{"total":1,"programs":[{"id":"p2","name":"Cooking Hour","series_id":"s2","series_name":"Kitchen Stories","channel_id":"c2","start_time":${now - 7200},"end_time":${now - 3600}}]}""")
                path.contains("series.json") || path.contains("/series/details.json") -> MockResponse().setBody("""{"inventories":[{"id":"s2","type":"series","name":"Kitchen Stories","description":"A chef at work"}]}""")
                path.contains("/dictionary_") -> MockResponse().setBody("""{"nav_home":"Home","nav_catchup":"Catch up"}""")
                else -> null
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        this.app = app
        if (!home) app.closeStartAlert()
        return app
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theMenusCatchupTabOpensTheCatchupScreen() {
        val app = start(""","main_nav_supported_list_tv":{"default":[{"id":"home","display_element":"label"},{"id":"catchup","display_element":"label"}]},""" +
            """"main_nav_default_config_tv":{"default":{"home":{"display_text_key":"nav_home","deeplink":"https://localhost/action/@/navigate/featuredhome"},""" +
            """"catchup":{"display_text_key":"nav_catchup","deeplink":"https://localhost/action/@/navigate/catchup"}}}""")
        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view)
        app.await("menu tabs") { "Catch up" in shown() }
        // RIGHT from Home to the Catch up tab, OK: the catch-up screen, One's earlier and current programs, then Two's.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(listOf("Catch up"), TvBackEnd.texts(app.shell.window.decorView.findFocus()))
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the earlier window on One") { app.tv.fragmentNavigator.currentFragment is CatchupScreenFragment && "Early Show" in shown() }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        app.await("One's current program") { "Morning News" in shown() }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_DOWN)
        app.await("Two's current program") { "Cooking Hour" in shown() }
    }

    @Test
    fun catchupShowsTheEmptyMessageWhenNoChannelOffersCatchup() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val navigator = TvScreenHost.navigator(activity)
        val spinner = (navigator.controller as TvControllerFragment).loadingSpinner
        val channel = EpgChannel(ChannelData().apply { id = "c1"; is_catchup_enabled = false })
        val fragment = CatchupFragment().apply {
            controller = navigator.controller
            channels = listOf(channel)
            recordingsRepo = navigator
            selectedProgram = channel
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, fragment.emptyMessageView.visibility)
        assertEquals(View.INVISIBLE, spinner.visibility)
    }

    /** At home, MENU, the Catch up tab, RIGHT to One's current program, OK: its panel, Play focused ([lacking] as in [start]). */
    private fun atPlay(lacking: String = ""): SignedInTv {
        val app = start(""","main_nav_supported_list_tv":{"default":[{"id":"home","display_element":"label"},{"id":"catchup","display_element":"label"}]},""" +
            """"main_nav_default_config_tv":{"default":{"home":{"display_text_key":"nav_home","deeplink":"https://localhost/action/@/navigate/featuredhome"},""" +
            """"catchup":{"display_text_key":"nav_catchup","deeplink":"https://localhost/action/@/navigate/catchup"}}}""", home = true, lacking = lacking)
        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view)
        app.await("menus hide over live TV") { app.tv.fragmentNavigator.currentFragment!!.isHidden }
        app.press(KeyEvent.KEYCODE_MENU)
        app.await("menu tabs") { "Catch up" in shown() }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the earlier window on One") { app.tv.fragmentNavigator.currentFragment is CatchupScreenFragment && "Early Show" in shown() }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        app.await("One's current program") { "Morning News" in shown() }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Play") { app.shell.window.decorView.findFocus()?.id == R.id.info_module_btnplay }
        return app
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aPastProgramsPlayOnTheCatchupTabPlaysItsCatchupRecording() {
        val app = atPlay()
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        // The catch-up recording's stream session asks for its media, and the player plays it.
        app.await("the catch-up recording's stream session") { app.sent.any { (path, body) -> path.contains("/stream_sessions/") && path.contains("/recording/play.json") && body.contains("\"ref_id\":\"mrp1\"") } }
        app.await("the catch-up recording playing") { app.tv.backgroundPlaybackFragment.mCurrentPlayback != null && MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY &&
            MediaSessionHolder.getInstance().session!!.getDebugInfo().contains("url: http://localhost/rec/mrp1.m3u8") }
        // The menus leave the video, whose header names the program.
        app.await("the menus hidden") { app.tv.fragmentNavigator.currentFragment!!.isHidden }
        assertTrue("Morning News" in TvBackEnd.texts(app.tv.fragmentNavigator.loadingFragment.view))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aPastProgramWithoutACatchupRecordingShowsAnErrorAlertOnPlay() {
        val app = atPlay("p1")
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        // The back end has no catch-up recording for Morning News: the play's check of it, before any stream session, shows
        // the invalid recording's error alert.
        fun alerts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { TvBackEnd.texts(it.window!!.decorView) }.map { it.trim() }
        app.await("the error alert") { alerts().isNotEmpty() }
        assertEquals(listOf("Server not available", "Server not available.\n(MED-032)", "OK"), alerts())
        assertTrue(app.paths.toString(), app.paths.any { it.contains("/catchup/recording_details.json?program_ids=p1&") })
        // Nothing plays: no stream session for a recording, the player not on one.
        assertTrue(app.paths.toString(), app.paths.none { it.contains("/recording/play.json") })
        assertTrue(MediaSessionHolder.getInstance().session!!.getDebugInfo(), "/rec/" !in MediaSessionHolder.getInstance().session!!.getDebugInfo())
        // OK closes the alert, the catch-up screen still on.
        SignedInTv.choose("OK")
        assertTrue(alerts().toString(), alerts().isEmpty())
        assertTrue(app.tv.fragmentNavigator.currentFragment is CatchupScreenFragment)
    }
}
