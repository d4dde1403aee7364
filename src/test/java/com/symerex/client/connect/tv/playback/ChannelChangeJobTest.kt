package com.symerex.client.connect.tv.playback

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import app.captions.MediaSessionHolder
import app.resources.VidManager
import com.symerex.client.mediaengine.PlayerState
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.vending.VendingManager
import stream.session.VendorStreamSession
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Job 8: signed in, the remote tunes channel 1 by its number and the quick channel info shows; on live TV the
 * channel-up key steps to the next purchased channel, whose stream session the app opens, and the screen shows that channel;
 * the quick channel info leaves after its five seconds and stays gone as the channel changes again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class ChannelChangeJobTest {

    private var app: SignedInTv? = null

    @After
    fun tearDown() {
        // The user leaves the app: its live player stops (and with it the pending save of the last channel).
        app?.shellController?.pause()?.stop()
        app?.stop()
        VidManager.getInstance().reset()
        // The next test's app process starts with its own live filter state (the guide's listeners, favourites) and with
        // empty profile-local data (favourites-only mode), which the shared AppPreferences kept across cases.
        LiveFilterManager.instance = null
        AppPreferences.getInstance().prefs.edit().remove("local_profile_data").commit()
    }

    private val flags = """{"allow_anonymous_mode": false, "enable_multi_vid": true, "enable_background_vending": true}"""

    /** The operator's playback settings, read without defaults on the way to live playback. */
    private val playConfig = ""","show_catchup":false,"enable_tivoplus_channel_url_template":false,"support_dai_channels":false,""" +
        """"enable_silent_retry":false,"disable_playback_retry":false,"enable_multiple_close_captions":false,""" +
        """"enable_in_home_check_for_external_local_channels":false,"is_ott_request":false,"allow_in_home_fallback":false,""" +
        """"standby_timeout_sec":0,"ui_idle_timeout_sec":0,"min_live_recents_duration_secs":30,"timeshift_buffer_duration_secs":3600,""" +
        """"recording_delay_sec":60,"media_quality":"HD","startover_availability_multiplier":1.0"""

    private fun programs(id: String, name: String, channel: String): MockResponse {
        val now = System.currentTimeMillis() / 1000
        return MockResponse().setBody("""{"total":1,"programs":[{"id":"$id","name":"$name","channel_id":"$channel",""" +
            """"category":["series"],"start_time":${now - 600},"end_time":${now + 3000},"duration":3600}]}""")
    }

    @Test
    fun channelUpOnLiveTvTunesTheNextPurchasedChannel() {
        // Each test's start is a new app process: its vending and stream-session service work against this test's back end.
        VendingManager.instance = null
        AppManagerTasks.initVendingManager(AppManager.instance)
        VendorStreamSession.streamService = null
        val app = SignedInTv(playConfig) { request ->
            val path = request.path!!
            when {
                path.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"live","sku_ids":["s1"]}]}""")
                path.contains("/offers.json") -> MockResponse().setBody(
                    """{"offers":[{"offer_id":"o1","name":"Live","offer_type":"live","sku":["s1"]}]}""")
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(
                    SignedInTv.channel("c1", "One", 1), SignedInTv.channel("c2", "Two", 2),
                    // A channel of an offer the account has not bought: channel up passes over it.
                    SignedInTv.channel("c9", "Premium", 3, sku = "s9")))
                // The guide's programs now airing on each channel.
                path.contains("/programs.json") && path.contains("channels=c1") -> programs("p1", "Morning News", "c1")
                path.contains("/programs.json") && path.contains("channels=c2") -> programs("p2", "Cooking Hour", "c2")
                path.contains("/stream_sessions/") -> MockResponse().setBody(
                    """{"stream_session_id":"ss-${path.length}","playback_url":"${request.requestUrl!!.resolve("/live.m3u8")}"}""")
                else -> null
            }
        }.signIn(flags)
        this.app = app

        // Once a profile is picked, live TV starts on the first purchased channel of the lineup.
        app.await("stream session of c1") { app.sent.any { (path, body) -> path.contains("/stream_sessions/") && (path + body).contains("c1") } }
        // As live TV first plays, the quick channel info tells of channel up and down over the picture.
        val info = app.shell.getString(R.string.quick_channel_info_text)
        app.await("quick channel info") { info in TvBackEnd.texts(app.shell.window.decorView) }
        val shownAt = System.currentTimeMillis()
        // It lies apart from the loading header's channel number, title, air time and rating, inside the window, once the
        // header shows the channel's airing program.
        val first = app.tv.fragmentNavigator.loadingFragment.viewHolder!!
        app.await("the loading header's program") { first.seriesTitleText.isShown && first.seriesTitleText.text.toString() == "Morning News" }
        val shown = arrayOf(app.shell.window.decorView.findViewById<View>(R.id.quick_channel_info_text)!!,
            first.channelNumberText, first.seriesTitleText, first.airtimeText, first.parentalRatingText)
        JobTestSupport.assertApart(*shown)
        JobTestSupport.assertInWindow(*shown)
        // The main menu hides itself over live TV, where channel up steps on.
        app.await("menus hide") { app.tv.fragmentNavigator.currentFragment!!.isHidden }
        app.press(KeyEvent.KEYCODE_DPAD_UP)
        val helper = app.tv.fragmentNavigator.currentFragment!!.channelChangeHelper
        app.await("channel up to c2") { helper.currentChannel?.channelId == "c2" }
        // The loading screen shows the next channel and its airing program while the debounced player starts it.
        val loading = app.tv.fragmentNavigator.loadingFragment
        assertEquals("2", loading.viewHolder!!.channelNumberText.text.toString())
        try {
            JobTestSupport.waitUntil { "Cooking Hour" in TvBackEnd.texts(loading.view) }
        } catch (e: AssertionError) {
            throw AssertionError("loading screen shows " + TvBackEnd.texts(loading.view) + "; sent " + app.paths)
        }
        // Its header shows the channel number, the program's title, its air time and its rating each on a spot of its own.
        val header = loading.viewHolder!!
        JobTestSupport.assertApart(header.channelNumberText, header.seriesTitleText, header.airtimeText, header.parentalRatingText)
        // The debounced player opens the stream session of the next channel, not of the unbought one, once the
        // channel has stood for its 200 ms on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        app.await("stream session of c2") { app.sent.any { (path, body) -> path.contains("/stream_sessions/") && (path + body).contains("c2") } }
        assertTrue(app.sent.toString(), app.sent.none { (path, body) -> path.contains("/stream_sessions/") && (path + body).contains("c9") })
        // Five seconds after it showed, the quick channel info leaves the screen, and the next channel change leaves it gone.
        app.await("quick channel info gone") { info !in TvBackEnd.texts(app.shell.window.decorView) }
        assertTrue(System.currentTimeMillis() - shownAt >= 4_500)
        val sessions = app.sent.count { (path, _) -> path.contains("/stream_sessions/") }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        app.await("stream session of c1 again") { app.sent.count { (path, _) -> path.contains("/stream_sessions/") } > sessions }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(TvBackEnd.texts(app.shell.window.decorView).toString(), info !in TvBackEnd.texts(app.shell.window.decorView))
    }

    /**
     * Job 8: channel up tunes channel 2, which supports blackouts; the blackout service holds a policy for its program's range
     * where the viewer is, so the blackout message covers the video and the player pauses. As the program ends the service
     * holds none for the range: the message leaves the video, which plays on.
     */
    @Test
    fun aBlackedOutProgramShowsTheBlackoutMessageOverThePausedVideoUntilItEnds() {
        // Each test's start is a new app process: its vending and stream-session service work against this test's back end.
        VendingManager.instance = null
        AppManagerTasks.initVendingManager(AppManager.instance)
        VendorStreamSession.streamService = null
        // The range's policies as the blackout service lists them: the app reads only whether there is one.
        var policies = "[{}]"
        val app = SignedInTv(playConfig) { request ->
            if (request.path!!.contains("ref_types=channel")) MockResponse().setBody(TvBackEnd.hits(SignedInTv.channel("c1", "One", 1),
                SignedInTv.channel("c2", "Two", 2).replace(""""extended_metadata_attribute":[]""",
                    """"provider_id":"p9","extended_metadata_attribute":[{"field_name":"em_blackout_supported_bsi","field_value":["true"]}]""")))
            else if (request.path!!.contains("/blackout/policies/p9/range.json")) MockResponse().setBody(policies)
            else SignedInTv.liveTv(request)
        }.signIn(flags)
        this.app = app
        app.await("menus hide over live TV") { app.tv.fragmentNavigator.currentFragment!!.isHidden }
        app.press(KeyEvent.KEYCODE_DPAD_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        fun video() = app.shell.window.decorView.findViewWithTag<View>("VideoView")
        fun state() = MediaSessionHolder.getInstance().session!!.player!!.player?.playerState
        app.await("the blackout message over channel 2's video") { "Blackout." in TvBackEnd.texts(video()) }
        assertEquals(PlayerState.PAUSED, state())
        // The program ends (the clock passes its end): the range of the next check is not blacked out.
        policies = "[]"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3001))
        app.await("the blackout message gone, playing on") { "Blackout." !in TvBackEnd.texts(video()) && state() == PlayerState.PLAY }
    }

    /**
     * Jobs 8 and 42: the guide link shows the channel rows with their programs, the one being recorded with the
     * recording icon; the remote adds a favourite and removes it.
     */
    @Test
    fun theGuideShowsItsChannelRowsAndTheRemoteTogglesAFavourite() {
        val now = System.currentTimeMillis() / 1000
        val app = SignedInTv(SignedInTv.PLAY_CONFIG + ""","favorites_mode_supported":true""") { request ->
            // The guide asks both channels' programs at once.
            if (request.path!!.contains("channels=c1%2Cc2")) {
                MockResponse().setBody("""{"total":2,"programs":[""" + listOf("c1" to "Morning News", "c2" to "Cooking Hour").joinToString(",") { (c, name) ->
                    """{"id":"p$c","name":"$name","channel_id":"$c","category":["series"],"start_time":${now - 600},"end_time":${now + 3000},"duration":3600}""" } + "]}")
            // The account's recordings: Morning News is being recorded; Cooking Hour has no recording.
            } else if (request.path!!.contains("/all.json")) MockResponse().setBody("""{"recordings":{"recording":[{"id":"r1","name":"Morning News",""" +
                """"channel_id":"c1","program_id":"pc1","recording_status":"ongoing","start_time":${now - 600},"end_time":${now + 3000}}]},""" +
                """"series_recordings":{"series_recording":[]}}""")
            else SignedInTv.liveTv(request)
        }.signIn(flags.replace("}", """, "enable_recordings": true}"""))
        this.app = app
        // Signed in, live TV tunes the lineup's first channel and the start has loaded the recordings; then the guide
        // link opens the guide.
        app.await("channel 1 tuned") { app.paths.any { it.contains("programs.json?channels=c1&") } }
        app.await("recordings loaded") { RecordingManager.programLoader.state == "completed" }
        app.openLink("https://localhost/action/@/navigate/guide")
        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view)
        app.await("the guide's rows") { shown().containsAll(listOf("1", "Morning News", "2", "Cooking Hour")) }
        // The recorded program's title carries the recording icon; the other program's none.
        fun cell(v: View, title: String): TextView? = if (v is TextView && v.id == R.id.epg_program_name && v.text.toString() == title) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { cell(g.getChildAt(it), title) } }
        fun icon(title: String) = cell(app.shell.window.decorView, title)!!.compoundDrawables[0]
        app.await("Morning News's recording icon") { icon("Morning News") != null }
        assertNull(icon("Cooking Hour"))
        // The remote starts on channel 1's program; LEFT steps back along the row to the channel's column.
        val window = app.shell.window.decorView
        fun focus() = window.findFocus()
        app.dpadTo("channel 1's column", KeyEvent.KEYCODE_DPAD_LEFT) {
            // The viewer's presses are more than 100 ms apart (closer ones are a held key, which stops at the row's start).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            it.id == R.id.channel_info
        }
        val row = focus()!!.parent as View
        assertTrue(TvBackEnd.texts(row).toString(), TvBackEnd.texts(row).containsAll(listOf("1", "Morning News")))
        val favorites = (AppManager.appDependencies as ConnectComponentImpl).favoritesManager
        fun star() = shadowOf(row.findViewById<ImageView>(R.id.favorite_indicator)!!.drawable).createdFromResId
        assertEquals(R.drawable.favorite_source_icon_off, star())
        // The channel's number and star lie side by side in its column, apart from its program.
        val cells = row.findViewById<ViewGroup>(R.id.program_row_recyclerview)!!
        val program = (0 until cells.childCount).map { cells.getChildAt(it).findViewById<TextView>(R.id.epg_program_name)!! }
            .single { it.text.toString() == "Morning News" }
        JobTestSupport.assertApart(row.findViewById(R.id.channel_index)!!, row.findViewById(R.id.favorite_indicator)!!, program)
        assertFalse(favorites.isFavorite("c1"))
        // OK adds channel 1 to the profile's favourites, the star lights up; OK again removes it.
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(favorites.isFavorite("c1"))
        assertEquals(R.drawable.fc_bb_cc_star_widget_bright, star())
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(favorites.isFavorite("c1"))
        assertEquals(R.drawable.fc_bb_cc_star_widget, star())
        assertFalse(favorites.isFavorite("c2"))
    }

    /**
     * Signed in with favourites, the guide link shows [count] channels: channel 1 airs Morning News, then Midday Quiz;
     * channel 2 Cooking Hour; channel 3 nothing known (TBA); channel n above 3 "Show n". The focus starts on Morning News.
     * [config] adds to the client config, [flags] are the feature flags, [more] answers the other paths first.
     */
    private fun openGuide(count: Int = 3, config: String = "", flags: String = this.flags, more: (String) -> MockResponse? = { null }): SignedInTv {
        val now = System.currentTimeMillis() / 1000
        fun program(id: String, name: String, c: String, start: Long, end: Long) =
            """{"id":"$id","name":"$name","channel_id":"$c","category":["series"],"start_time":$start,"end_time":$end,"duration":${end - start}}"""
        val programs = mapOf("pm" to program("pm", "Morning News", "c1", now - 600, now + 1200),
            "pq" to program("pq", "Midday Quiz", "c1", now + 1200, now + 4800), "pc" to program("pc", "Cooking Hour", "c2", now - 600, now + 3000)) +
            (4..count).associate { "p$it" to program("p$it", "Show $it", "c$it", now - 600, now + 3000) }
        val app = SignedInTv(SignedInTv.PLAY_CONFIG + ""","favorites_mode_supported":true""" + config) { request ->
            val path = request.path!!
            when {
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(*(1..count).map { SignedInTv.channel("c$it", "Channel $it", it) }.toTypedArray()))
                // The guide asks its channels' programs together, a program's info by its id.
                path.contains("programs.json?channels=") && path.contains("%2C") ->
                    MockResponse().setBody("""{"total":${programs.size},"programs":[${programs.values.joinToString(",")}]}""")
                path.contains("programs.json?programs=") ->
                    MockResponse().setBody("""{"total":1,"programs":[${programs[path.substringAfter("programs=").substringBefore("&")]}]}""")
                else -> more(path) ?: SignedInTv.liveTv(request)
            }
        }.signIn(flags)
        this.app = app
        app.await("channel 1 tuned") { app.paths.any { it.contains("programs.json?channels=c1&") } }
        app.openLink("https://localhost/action/@/navigate/guide")
        app.await("the guide's rows") { TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view).containsAll(listOf("1", "Morning News", "2", "Cooking Hour")) }
        app.await("focus on Morning News") { focused(app) == "Morning News" }
        return app
    }

    /** The title of the guide's program that has the focus. */
    private fun focused(app: SignedInTv) = app.shell.window.decorView.findFocus()?.findViewById<TextView>(R.id.epg_program_name)?.text?.toString()

    /** The texts of the inline info open in the guide's rows. */
    private fun info(app: SignedInTv): List<String> {
        val rows = app.shell.window.decorView.findViewById<ViewGroup>(R.id.epg_content_view)!!
        return (0 until rows.childCount).flatMap { TvBackEnd.texts(rows.getChildAt(it).findViewById(R.id.inline_container)) }
    }

    /** Job 8: in a guide of eight channels, CH+ pages the rows down and CH- back up, the focus going to the top row's program. */
    @Test
    fun channelUpAndDownPageTheGuide() {
        val app = openGuide(8)
        app.dpad(KeyEvent.KEYCODE_CHANNEL_UP)
        // The page reaches the end of the list: the focus goes to the bottom row, channel 8.
        assertEquals("Show 8", focused(app))
        app.dpad(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals("Morning News", focused(app))
    }

    /** Job 8: OK on a program opens its info in its row, focused on Play; BACK closes it, back on the program; Play tunes it. */
    @Test
    fun okOnAProgramOpensItsInfoAndItsPlayTunesIt() {
        val app = openGuide()
        app.dpad(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Cooking Hour", focused(app))
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Cooking Hour's info") { info(app).containsAll(listOf("Cooking Hour", "Play")) }
        assertEquals(R.id.info_module_btnplay, app.shell.window.decorView.findFocus()!!.id)
        app.dpad(KeyEvent.KEYCODE_BACK)
        assertEquals(emptyList<String>(), info(app))
        assertEquals("Cooking Hour", focused(app))
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Cooking Hour's info again") { info(app).contains("Play") }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("channel 2 loading") { app.tv.fragmentNavigator.loadingFragment.viewHolder?.channelNumberText?.text?.toString() == "2" }
    }

    /**
     * Job 8: with a program's info open, the next program on the row brings its own info in place of the first's; OK on
     * it opens its info afresh and BACK then closes it, back on the program.
     */
    @Test
    fun theNextProgramsInfoReplacesTheOpenInfo() {
        val app = openGuide()
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Morning News's info") { info(app).containsAll(listOf("Morning News", "Play")) }
        app.dpad(KeyEvent.KEYCODE_DPAD_UP)
        app.dpad(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("Midday Quiz", focused(app))
        // Its info loads once the focus has stood on it for 300 ms.
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        app.await("Midday Quiz's info") { idle(); "Midday Quiz" in info(app) }
        assertFalse(info(app).toString(), "Morning News" in info(app))
        val rows = app.shell.window.decorView.findViewById<ViewGroup>(R.id.epg_content_view)!!
        fun panel() = (0 until rows.childCount).firstNotNullOfOrNull { rows.getChildAt(it).findViewById<ViewGroup>(R.id.inline_container)!!.getChildAt(0) }
        val first = panel()
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Midday Quiz's info afresh") { idle(); panel().let { it != null && it !== first } }
        app.dpad(KeyEvent.KEYCODE_BACK)
        assertEquals(emptyList<String>(), info(app))
        assertEquals("Midday Quiz", focused(app))
    }

    /**
     * Job 8: OK on a program whose info is open focuses the info again, which is rebuilt 300 ms later; the focus stays in
     * it (not on a channel's column), so a second OK presses Play, which tunes the channel, and leaves the channels' stars.
     */
    @Test
    fun okOnAProgramWhoseInfoIsOpenKeepsTheFocusInTheInfo() {
        val app = openGuide()
        app.dpad(KeyEvent.KEYCODE_DPAD_DOWN)
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Cooking Hour's info") { info(app).containsAll(listOf("Cooking Hour", "Play")) }
        app.dpad(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("Cooking Hour", focused(app))
        val rows = app.shell.window.decorView.findViewById<ViewGroup>(R.id.epg_content_view)!!
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.findViewById<ViewGroup>(R.id.inline_container)!!.childCount > 0 }
        val panel = row.findViewById<ViewGroup>(R.id.inline_container)!!.getChildAt(0)
        fun stars() = (0 until rows.childCount).map { shadowOf(rows.getChildAt(it).findViewById<ImageView>(R.id.favorite_indicator)!!.drawable).createdFromResId }
        val stars = stars()
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Play focused") { app.shell.window.decorView.findFocus()?.id == R.id.info_module_btnplay }
        app.await("the info rebuilt") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            row.findViewById<ViewGroup>(R.id.inline_container)!!.getChildAt(0).let { it != null && it !== panel }
        }
        assertEquals(R.id.info_module_btnplay, app.shell.window.decorView.findFocus()!!.id)
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(stars, stars())
        app.await("channel 2 loading") { app.tv.fragmentNavigator.loadingFragment.viewHolder?.channelNumberText?.text?.toString() == "2" }
    }

    /** Job 8: a channel with nothing known airing (TBA): Play in its program's info tunes the channel. */
    @Test
    fun playOnATbaProgramTunesItsChannel() {
        val app = openGuide()
        app.dpad(KeyEvent.KEYCODE_DPAD_DOWN)
        app.dpad(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("TBA", focused(app))
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the TBA program's info") { info(app).containsAll(listOf("TBA", "Play")) }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        // Channel 3 is tuned: the loading screen asks for its program airing now.
        app.await("channel 3 tuned") { app.paths.any { it.contains("programs.json?channels=c3&") } }
    }

    /** Jobs 8 and 42: LEFT from the channel column shows the overlay's buttons; Favorites keeps the favourite channels; BACK closes it. */
    @Test
    fun leftFromTheChannelColumnShowsTheOverlay() {
        val app = openGuide()
        app.dpadTo("channel 1's column", KeyEvent.KEYCODE_DPAD_LEFT) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            it.id == R.id.channel_info
        }
        // OK makes channel 1 a favourite.
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        app.dpad(KeyEvent.KEYCODE_DPAD_LEFT)
        val overlay = (app.tv.fragmentNavigator.currentFragment as com.symerex.client.connect.tv.live.LiveTvFragment).transitionOverlay!!
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(R.id.button_favorites, app.shell.window.decorView.findFocus()!!.id)
        // BACK closes it, back to the guide's channel column; LEFT brings it back, where Favorites turns on the profile's
        // favourite channels only mode.
        app.dpad(KeyEvent.KEYCODE_BACK)
        app.await("the overlay closed") { overlay.visibility == View.GONE }
        assertEquals(listOf("1"), TvBackEnd.texts(app.shell.window.decorView.findFocus()!!.takeIf { it.id == R.id.channel_info }))
        app.dpad(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(R.id.button_favorites, app.shell.window.decorView.findFocus()!!.id)
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        val favorites = (AppManager.appDependencies as ConnectComponentImpl).favoritesManager
        assertTrue(favorites.isFavoriteModeForProfile(AppManager.component.profileManager.activeProfileId))
        // The guide reloads with its favourite channel alone.
        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment!!.view)
        app.await("channel 1 alone") { shown().containsAll(listOf("1", "Morning News")) && listOf("2", "Cooking Hour", "3").none { it in shown() } }
    }

    /**
     * Jobs 8 and 42: the overlay's buttons show their words on a backdrop of their own; OK on Filter lists the operator's
     * filters, and OK on News shows the programs the back end finds for it under the filter's name.
     */
    @Test
    fun theOverlaysFilterShowsTheChosenFiltersPrograms() {
        // The operator sells local channels (offer o1) and offers replay; the user is out of home.
        val filters = ""","show_catchup":true,"external_local_channels_offer_ids":["o1"],""" +
            """"tv_live_filters":"[{\"display_name\":\"Sports\",\"genre_list\":\"sports\"},{\"display_name\":\"News\",\"category\":\"news\"}]""""
        val app = openGuide(config = filters, flags = flags.replace("}", ""","external_local_channels":true}""")) { path ->
            if (path.contains("genre_list=sports")) MockResponse().setBody(TvBackEnd.hits())
            else if (!path.contains("category=news")) null
            else MockResponse().setBody(TvBackEnd.hits(SignedInTv.program("n1", "Evening Bulletin", "c1"), SignedInTv.program("n2", "World Report", "c2")))
        }
        app.dpadTo("channel 1's column", KeyEvent.KEYCODE_DPAD_LEFT) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            it.id == R.id.channel_info
        }
        app.dpad(KeyEvent.KEYCODE_DPAD_LEFT)
        val overlay = (app.tv.fragmentNavigator.currentFragment as com.symerex.client.connect.tv.live.LiveTvFragment).transitionOverlay!!
        assertEquals(listOf("Local channels", "Favorites", "Replay", "Out of home replay transition overlay", "Filter"), TvBackEnd.texts(overlay))
        // The buttons, and the filter list in their place, lie on an opaque backdrop over the guide.
        fun opaque(id: Int) = (overlay.findViewById<View>(id)!!.background as? android.graphics.drawable.ColorDrawable)?.alpha == 255
        assertTrue(opaque(R.id.overlay_layout))
        app.dpadTo("Filter", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.button_filter }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("Sports", "News"), TvBackEnd.texts(overlay))
        assertTrue(opaque(R.id.filter_layout))
        app.dpadTo("News", KeyEvent.KEYCODE_DPAD_DOWN) { (it as? TextView)?.text?.toString() == "News" }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        // The filter's screen: its name over a row of the programs airing now, the focused one's title shown.
        app.await("News's programs") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val screen = app.tv.fragmentNavigator.currentFragment?.view
            TvBackEnd.texts(screen).containsAll(listOf("News", "Evening Bulletin")) && "World Report" in SignedInTv.boundTexts(screen!!)
        }
        // BACK returns to the guide.
        app.dpad(KeyEvent.KEYCODE_BACK)
        app.await("the guide again") { TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view).containsAll(listOf("1", "Morning News")) }
        // Sports finds no programs: its message shows apart from its name's title row, both readable.
        app.dpadTo("channel 1's column", KeyEvent.KEYCODE_DPAD_LEFT) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            it.id == R.id.channel_info
        }
        app.dpad(KeyEvent.KEYCODE_DPAD_LEFT)
        app.dpadTo("Filter", KeyEvent.KEYCODE_DPAD_DOWN) { it.id == R.id.button_filter }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.dpadTo("Sports", KeyEvent.KEYCODE_DPAD_UP) { (it as? TextView)?.text?.toString() == "Sports" }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Sports's message") {
            TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view).containsAll(listOf("Sports", "No filtered program: Sports."))
        }
        val (title, message) = listOf(R.id.epg_filter_title, R.id.details_no_results).map { id ->
            android.graphics.Rect().also { app.tv.fragmentNavigator.currentFragment!!.view!!.findViewById<View>(id)!!.getGlobalVisibleRect(it) }
        }
        assertTrue("the title row $title, the message $message", !title.isEmpty && !message.isEmpty && !android.graphics.Rect.intersects(title, message))
    }

    /** Jobs 8 and 42: the overlay goes once the focus is back in the guide: RIGHT from its button, or the reload after Favorites. */
    @Test
    fun theOverlayGoesOnceTheFocusIsBackInTheGuide() {
        val app = openGuide()
        fun toColumn() = app.dpadTo("channel 1's column", KeyEvent.KEYCODE_DPAD_LEFT) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            it.id == R.id.channel_info
        }
        toColumn()
        // OK makes channel 1 a favourite; LEFT shows the overlay, on Favorites; RIGHT goes back into the guide.
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        app.dpad(KeyEvent.KEYCODE_DPAD_LEFT)
        val overlay = (app.tv.fragmentNavigator.currentFragment as com.symerex.client.connect.tv.live.LiveTvFragment).transitionOverlay!!
        assertEquals(R.id.button_favorites, app.shell.window.decorView.findFocus()!!.id)
        app.dpad(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.await("the overlay gone after RIGHT") { overlay.visibility == View.GONE }
        // Back on Favorites, OK reloads the guide with channel 1 alone, which takes the focus.
        toColumn()
        app.dpad(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(R.id.button_favorites, app.shell.window.decorView.findFocus()!!.id)
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment!!.view)
        app.await("channel 1 alone") { shown().containsAll(listOf("1", "Morning News")) && "Cooking Hour" !in shown() }
        app.await("the overlay gone after the reload") { overlay.visibility == View.GONE }
    }
}
