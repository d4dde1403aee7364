package com.symerex.client.connect.tv.playback

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import app.captions.MediaSessionHolder
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvSignIn
import com.symerex.client.connect.tv.search.GlobalSearchContentProvider
import com.symerex.client.mediaengine.PlayerState
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 40 on a TV: signed in, a play link for a movie of a bought offer runs the TV's play launcher (login check, content
 * resolution, playback checks), the media session's authorizer opens the movie's stream session and the engine stand-in
 * plays the movie's URL. (The refusal of an unbought play is the phone's StreamAuthorizationJobTest's: the same checks.)
 * Job 15: an Assistant suggestion's play link, sent to the running app, plays its movie too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class PlayLinkJobTest {

    /** The stream-session requests received: path and body. */
    private val sessions = CopyOnWriteArrayList<Pair<String, String>>()

    /** The operator's playback settings, read without defaults on the way to playback, and the VOD media class's transport. */
    private val playConfig = """"show_catchup":false,"enable_tivoplus_channel_url_template":false,"support_dai_channels":false,""" +
        """"enable_silent_retry":false,"disable_playback_retry":false,"enable_multiple_close_captions":false,""" +
        """"enable_in_home_check_for_external_local_channels":false,"is_ott_request":false,"allow_in_home_fallback":false,""" +
        """"standby_timeout_sec":0,"ui_idle_timeout_sec":0,"min_live_recents_duration_secs":30,"timeshift_buffer_duration_secs":3600,""" +
        """"recording_delay_sec":60,"media_quality":"HD","startover_availability_multiplier":1.0,"mediaclass_transport_map":{"vod":"DASH"},""" +
        """"media_policy":{"BandwidthAdaptation":true},"switchgroup_config_value_map":{}"""

    /** The guide's movie [id], sold in [offer]. */
    private fun movie(id: String, name: String, offer: String) = MockResponse().setBody(
        """{"vods":[{"id":"$id","name":"$name","type":"vod","media_id":"m-$id","media_class":"vod","category":["movies"],""" +
            """"sku_ids":["s${offer.drop(1)}"],"offers":[{"offer_id":"$offer"}]}]}""")

    /** Movie v7 (offer o1, bought); stream sessions are granted; the movie's network (its logo) answers 500, which the play outlives. */
    private val backEnd = TvSignIn(playConfig) { request ->
        val path = request.path!!
        when {
            path.contains("/network.json") -> MockResponse().setResponseCode(500)
            path.contains("/purchases.json") -> MockResponse().setBody(
                """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"vod","sku_ids":["s1"]}]}""")
            path.contains("/offers.json") -> MockResponse().setBody(
                """{"offers":[{"offer_id":"o1","name":"Movies","offer_type":"vod","sku":["s1"]}]}""")
            path.contains("/ondemand/inventories.json") && path.contains("v7") -> movie("v7", "Harbour Lights", "o1")
            path.contains("/ondemand/inventories.json") && path.contains("v9") -> movie("v9", "Night Market", "o1")
            // The Assistant's movie search: a bought movie and one without art (not suggested).
            path.contains("/search") && path.contains("ref_types=vod") -> MockResponse().setBody(TvBackEnd.hits(
                TvBackEnd.vod("v9", "Night Market", ",\"thumbnail_id\":\"t9\",\"thumbnail_formats\":[\"jpg\"]"), TvBackEnd.vod("v8", "Night Train")))
            path.contains("/vod/") && path.contains("/url_template_v2.json") ->
                MockResponse().setBody("""{"template":"${request.requestUrl!!.resolve("/hls/")}{MID}.m3u8"}""")
            // Two programs that ended an hour ago on a channel without catch-up.
            path.contains("programs.json?programs=p5") -> MockResponse().setBody("""{"total":2,"programs":[""" +
                """{"id":"p5","name":"Evening Quiz","channel_id":"c1","start_time":${ended - 1800},"end_time":$ended},""" +
                """{"id":"p6","name":"Late Quiz","channel_id":"c1","start_time":$ended,"end_time":${ended + 600}}]}""")
            path.contains("/stream_sessions/") -> {
                sessions.add(path to request.body.clone().readUtf8())
                MockResponse().setBody("""{"keep_alive_time":120,"ats_url_encryption":{"key":"k-1"}}""")
            }
            else -> null
        }
    }

    private val ended = System.currentTimeMillis() / 1000 - 3600

    @After
    fun stop() = backEnd.stop()

    private fun link(id: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/action/@/play/vod/$id"))

    /** The Assistant's suggestions for [text], as it reads the app's search provider: each title with its intent. */
    private fun suggestions(text: String): Map<String, Intent> {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(GlobalSearchContentProvider::class.java).create(context.packageName)
        val cursor = context.contentResolver.query(Uri.parse("content://${context.packageName}/search/${SearchManager.SUGGEST_URI_PATH_QUERY}"),
            null, null, arrayOf(text), null)!!
        val found = HashMap<String, Intent>()
        while (cursor.moveToNext()) found[cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))] =
            Intent(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)),
                Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
        return found
    }

    private fun shown(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { TvBackEnd.texts(it.window!!.decorView) } +
        TvBackEnd.texts(backEnd.shell.get().window.decorView)

    @Test
    fun aPlayLinkOpensABoughtMoviesStreamSessionAndPlaysIt() {
        backEnd.start(intent = link("v7"))
        // The sign-in screen closes and the shell, resumed, follows its launch link.
        backEnd.shell.pause().resume()
        // "Who is watching?": the remote picks the account's first profile, and the play goes on.
        JobTestSupport.waitUntil { SignedInTv.profileCells(backEnd.tv()).isNotEmpty() }
        SignedInTv.pickFirstProfile(backEnd.shell.get().window, backEnd.tv())
        // The TV's media session plays the movie on the engine stand-in once its stream session is granted; while it
        // loads, the loading screen's header names the movie.
        val loading = HashSet<String>()
        try {
            JobTestSupport.waitUntil {
                loading += TvBackEnd.texts(backEnd.tv()!!.fragmentNavigator.loadingFragment.view)
                MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY
            }
        } catch (e: AssertionError) {
            throw AssertionError("shown " + shown() + "; asked for " + backEnd.paths)
        }
        assertTrue("loading screen showed $loading", "Harbour Lights" in loading)
        val (path, body) = sessions.single()
        assertTrue(path, path.matches(Regex("/core/v5/stream_sessions/[^?]+/p1/vod/play\\.json(\\?.*)?")))
        assertTrue(body, body.contains("v7"))
        // The engine plays the URL the media class's template gives for the movie's media id.
        val url = MediaSessionHolder.getInstance().session!!.getDebugInfo()
        assertTrue(url, url.contains("url: " + backEnd.server.url("/hls/m-v7.m3u8")))
        // The start's own resume leaves the linked play alone (no channel load without a lineup ends in an alert), and
        // the failed network answer shows nothing either.
        val settled = System.currentTimeMillis() + 1000
        JobTestSupport.waitUntil { System.currentTimeMillis() > settled }
        assertTrue(backEnd.paths.toString(), backEnd.paths.any { it.contains("/network.json?networks=movies") })
        assertFalse(shown().toString(), shown().any { it.contains("Server not available") })

        // Job 15: the Assistant suggests the other bought movie; picking it sends its play link (/tv_play_vod/v9) to the
        // running shell (the operator's config names no remote-screen flag), which plays it.
        val suggestion = suggestions("night")
        assertEquals(setOf("Night Market"), suggestion.keys)
        val intent = suggestion.getValue("Night Market")
        assertEquals(MainShellActivity::class.java.name, JobTestSupport.activityOf(intent))
        loading.clear()
        backEnd.shell.pause().newIntent(intent).resume()
        JobTestSupport.waitUntil {
            loading += TvBackEnd.texts(backEnd.tv()!!.fragmentNavigator.loadingFragment.view)
            MediaSessionHolder.getInstance().session?.getDebugInfo()?.contains("m-v9.m3u8") == true &&
                MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY
        }
        assertTrue("loading screen showed $loading", "Night Market" in loading)
        assertTrue(sessions.toString(), sessions.last().second.contains("v9"))

        // Job 40: the play link of a program that has ended, without catch-up, says it is not airing; OK closes the alert.
        backEnd.shell.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/action/@/play/program/p5"))).resume()
        JobTestSupport.waitUntil { shown().any { it.startsWith("Program not airing") } }
        SignedInTv.choose("OK")
        assertFalse(shown().toString(), shown().any { it.startsWith("Program not airing") })
    }
}
