package postroll2

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.captions.MediaSessionHolder
import app.mainmenu.MainMenuFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.postroll.CountdownView
import com.symerex.client.connect.core.postroll.PostrollEpisodes
import com.symerex.client.connect.mobile.playback.ShadowPublishingMediaSession
import com.symerex.client.connect.mobile.playback.ShadowSessionMediaController
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.TvSignIn
import com.symerex.client.mediaengine.PlayerState
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Job 11 on a TV, signed in: the pilot of series s1, played from its play link, plays its closed 2 s stream to the end;
 * the post-roll screen then offers the season's next episode (a trailer without an episode number in the season is passed
 * over). PLAY starts that episode; when it ends under the main menu, its post-roll (episode 3, counting down) shows once
 * BACK takes the menu away; PLAY there starts episode 3, whose Next episode button (shown from its player's position
 * reports near its end) plays episode 4 on OK. The countdown check drives the post-roll screen alone.
 */
@RunWith(RobolectricTestRunner::class)
// The signed-in start runs first: the bare activity of the countdown check would set the app's purchase source up first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PostRollJobTest {

    /** The operator's playback settings, read without defaults on the way to playback (as in PlayLinkJobTest). */
    private val playConfig = """"show_catchup":false,"enable_tivoplus_channel_url_template":false,"support_dai_channels":false,""" +
        """"enable_silent_retry":false,"disable_playback_retry":false,"enable_multiple_close_captions":false,""" +
        """"enable_in_home_check_for_external_local_channels":false,"is_ott_request":false,"allow_in_home_fallback":false,""" +
        """"standby_timeout_sec":0,"ui_idle_timeout_sec":0,"min_live_recents_duration_secs":30,"timeshift_buffer_duration_secs":3600,""" +
        """"recording_delay_sec":60,"media_quality":"HD","startover_availability_multiplier":1.0,"mediaclass_transport_map":{"vod":"DASH"},""" +
        """"media_policy":{"BandwidthAdaptation":true},"switchgroup_config_value_map":{},"remote_screen_toggle_enabled":false"""

    /** Episode [number] of season 1 of series s1, sold in offer o1. */
    private fun episode(id: String, name: String, number: Int) =
        """{"id":"$id","name":"$name","type":"vod","media_id":"m-$id","media_class":"vod","category":["series"],"series_id":"s1",""" +
            """"season_number":1,"episode_number":$number,"duration":11,"sku_ids":["s1"],"offers":[{"offer_id":"o1"}]}"""

    /**
     * Series s1 (offer o1, bought): its season holds four episodes, later ones first, and a trailer without an episode
     * number; stream sessions are granted.
     */
    private val backEnd = TvSignIn(playConfig) { request ->
        val path = request.path!!
        when {
            path.contains("/purchases.json") -> MockResponse().setBody(
                """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"vod","sku_ids":["s1"]}]}""")
            path.contains("/offers.json") -> MockResponse().setBody(
                """{"offers":[{"offer_id":"o1","name":"Shows","offer_type":"vod","sku":["s1"]}]}""")
            path.contains("series_id=s1") -> MockResponse().setBody("""{"total":5,"hits":[""" +
                listOf("t1" to episode("t1", "Trailer", 0).replace(",\"episode_number\":0", ""), "e4" to episode("e4", "Slack Water", 4),
                    "e3" to episode("e3", "Undertow", 3), "e2" to episode("e2", "Low Tide", 2), "e1" to episode("e1", "Pilot", 1))
                    .joinToString(",") { (id, vod) -> """{"result":{"ref_id":"$id","ref_type":"vod","vod":$vod}}""" } + "]}")
            path.contains("/ondemand/inventories.json") -> listOf("Pilot", "Low Tide", "Undertow", "Slack Water").withIndex()
                .firstOrNull { path.contains("e${it.index + 1}") }?.let { (i, name) -> MockResponse().setBody("""{"vods":[${episode("e${i + 1}", name, i + 1)}]}""") }
            // The episode's series, asked for by its series id.
            path.contains("/ondemand/series.json") && path.contains("series_ids=s1") -> MockResponse().setBody("""{"inventories":[{"id":"s1","type":"series","name":"Harbour Tales"}]}""")
            // An episode's stream: a closed playlist of two 1 s segments.
            path.startsWith("/hls/m-e") ->
                MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\na.ts\n#EXTINF:1.0,\nb.ts\n#EXT-X-ENDLIST\n")
            path.contains("/vod/") && path.contains("/url_template_v2.json") ->
                MockResponse().setBody("""{"template":"${request.requestUrl!!.resolve("/hls/")}{MID}.m3u8"}""")
            path.contains("/stream_sessions/") -> MockResponse().setBody("""{"keep_alive_time":120,"ats_url_encryption":{"key":"k-1"}}""")
            else -> null
        }
    }

    @After
    fun stop() {
        RxJavaHooks.reset()
        RxJavaPlugins.reset()
        backEnd.stop()
    }

    private fun shown(): List<String> = TvBackEnd.texts(backEnd.shell.get().window.decorView)

    @Test
    @Config(qualifiers = "television", shadows = [ShadowPublishingMediaSession::class, ShadowSessionMediaController::class])
    fun anEpisodePlayedToItsEndShowsThePostRollWithTheSeasonsNextEpisode() {
        backEnd.start(intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/action/@/play/vod/e1")))
        backEnd.shell.pause().resume()
        JobTestSupport.waitUntil { SignedInTv.profileCells(backEnd.tv()).isNotEmpty() }
        SignedInTv.pickFirstProfile(backEnd.shell.get().window, backEnd.tv())
        try {
            JobTestSupport.waitUntil { MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY }
            // Once playing, the main menu hides itself after its idle time (the player's clock stands still meanwhile).
            JobTestSupport.waitUntil { backEnd.tv()!!.fragmentNavigator.currentFragment!!.isHidden }
            // The pilot's 2 s stream plays to its end (the clock moves in half seconds): the post-roll offers episode 2.
            JobTestSupport.waitUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                backEnd.tv()?.fragmentNavigator?.currentFragment is PostRollFragment && shown().any { it.contains("Low Tide") }
            }
        } catch (e: AssertionError) {
            val navigator = backEnd.tv()?.fragmentNavigator
            val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { TvBackEnd.texts(it.window!!.decorView) }
            throw AssertionError("dialogs $dialogs screen ${navigator?.currentFragment} hidden ${navigator?.currentFragment?.isHidden} " +
                "shows ${shown()}; asked for ${backEnd.paths}")
        }
        // It names the series and the episode that ended, and neither the later episode nor the trailer; its buttons have words.
        assertTrue(shown().toString(), shown().any { it.contains("Pilot") } &&
            shown().containsAll(listOf("Harbour Tales", "Play next", "View all episodes")))
        assertTrue(shown().toString(), shown().none { it.contains("Undertow") || it.contains("Trailer") })

        // PLAY starts episode 2 from the post-roll. The viewer brings the menu back with MENU and stays on it (its idle timer,
        // on RxJava 3's clock, stands still) while episode 2 ends: its post-roll waits until BACK takes the menu away.
        val tv = backEnd.tv()!!
        press(KeyEvent.KEYCODE_MEDIA_PLAY)
        // Episode 2 plays, and the app has fetched its post-roll's next episode, episode 3 (a viewer watches longer than that takes).
        JobTestSupport.waitUntil { MediaSessionHolder.getInstance().session?.session?.primaryContent?.contentId == "e2" &&
            MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY &&
            TvControllerFragment.postrollFlow?.postroll?.nextEpisode?.contentId == "e3" }
        RxJavaPlugins.setComputationSchedulerHandler { io.reactivex.rxjava3.schedulers.TestScheduler() }
        press(KeyEvent.KEYCODE_MENU)
        JobTestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            MediaSessionHolder.getInstance().session?.player?.player?.playerState != PlayerState.PLAY
        }
        assertTrue(tv.fragmentNavigator.currentFragment.toString(), tv.fragmentNavigator.currentFragment is MainMenuFragment &&
            !tv.fragmentNavigator.currentFragment!!.isHidden)
        press(KeyEvent.KEYCODE_BACK)
        JobTestSupport.waitUntil { tv.fragmentNavigator.currentFragment is PostRollFragment && shown().any { it.contains("Undertow") } }
        // Its countdown to episode 3 runs.
        val countdown = tv.fragmentNavigator.currentFragment!!.view!!.findViewById<CountdownView>(R.id.countdown_timer)!!
        val start = countdown.text.toString()
        JobTestSupport.waitUntil { countdown.text.toString() != start }
        assertTrue(shown().toString(), countdown.isShown)
        // Its texts and buttons each lie on a spot of their own, and the remote's RIGHT moves from Play next to View all episodes.
        val screen = tv.fragmentNavigator.currentFragment!!.view!!
        JobTestSupport.assertApart(*listOf(R.id.current_episode_title, R.id.next_episode_title, R.id.countdown_timer,
            R.id.play_next_button, R.id.view_all_episodes_button).map { screen.findViewById<View>(it)!! }.toTypedArray())
        assertEquals(R.id.play_next_button, screen.findFocus()?.id)
        SignedInTv.remote(backEnd.shell.get().window, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.view_all_episodes_button, screen.findFocus()?.id)

        // RxJava 3's clock runs again (a play waits on it); PLAY starts episode 3, whose next episode (4) the app fetches.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        press(KeyEvent.KEYCODE_MEDIA_PLAY)
        JobTestSupport.waitUntil { MediaSessionHolder.getInstance().getCurrentSessionInfo()?.fallbackContent?.contentId == "e4" }
        // Its player's own position reports (each second) show its Next episode button once 10 s or less of its 11 s remain
        // (its stand-in stream is shorter); the remote moves to the button and OK plays episode 4.
        JobTestSupport.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); shown().contains("Next episode") }
        SignedInTv.remote(backEnd.shell.get().window, KeyEvent.KEYCODE_DPAD_RIGHT)
        SignedInTv.remote(backEnd.shell.get().window, KeyEvent.KEYCODE_DPAD_CENTER)
        JobTestSupport.waitUntil { MediaSessionHolder.getInstance().session?.session?.primaryContent?.contentId == "e4" &&
            MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY }
    }

    private fun press(keyCode: Int) {
        backEnd.tv()!!.dispatchKey(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        backEnd.tv()!!.dispatchKey(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    @Test
    fun postRollCountsDownToTheNextEpisodeUntilAPlaybackKeyStopsIt() {
        val clock = TestScheduler()
        RxJavaHooks.setOnComputationScheduler { clock }
        // The app's start-up runs on the IO scheduler before the post-roll's work is made immediate.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        val fragment = PostRollFragment().apply { viewModel = PostrollEpisodes(ContentData(), ContentData(), null) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val countdown = fragment.view!!.findViewById<CountdownView>(R.id.countdown_timer)!!
        assertTrue(fragment.viewModel.shown)
        assertEquals(View.VISIBLE, fragment.view!!.findViewById<View>(R.id.play_next_button)!!.visibility)
        val start = countdown.currentCountdownSeconds

        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(start - 1, countdown.currentCountdownSeconds)

        fragment.handlePlaybackKeyDown(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(start - 1, countdown.currentCountdownSeconds)
    }
}
