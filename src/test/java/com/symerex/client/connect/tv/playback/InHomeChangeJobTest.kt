/*
 * Drives a signed-in TV shell against a mock back end and checks that a home-only channel stops
 * once the profile reports the device out of home. The server's dispatcher records every request
 * in `sent` and answers from `answer`. It has a special reply for the client config and falls back
 * to `JobTestSupport.startAnswer`, then to an empty object. The test flips `home` before sending a
 * connectivity broadcast, so every later profile fetch carries the out-of-home indicator. It
 * counts c1 stream-session requests before and after the change, and `await` adds diagnostics when
 * a wait times out.
 */
package com.symerex.client.connect.tv.playback

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import app.featureflags.FeatureFlagStore
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.login.LoginActivity
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.TvControllerFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 8: signed in at home, live TV plays a channel that may not play out of home; when the network changes, the
 * back end confirms the new connection and the account's profile now says out of home, and the app stops that
 * channel without opening a new stream for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class InHomeChangeJobTest {

    private val server = MockWebServer()
    /**
     * Written on the server's dispatcher thread and read on the test thread, hence a concurrent
     * list. Each entry is the path, a space, then the body, and its size also numbers tokens and
     * session ids.
     */
    private val sent = CopyOnWriteArrayList<String>()
    /**
     * Volatile because the test thread writes it while the dispatcher thread reads it into
     * `home_indicator`.
     */
    @Volatile private var home = "yes"

    /**
     * Ends the sign-in wait, stops the server, then resets the shared `VidManager` instance, which
     * outlives this test object.
     */
    @After
    fun tearDown() {
        JobTestSupport.endSignInWait()
        server.shutdown()
        VidManager.getInstance().reset()
    }

    /**
     * Returns null for paths it does not handle, so the dispatcher falls back to the standard
     * answers.
     */
    private fun answer(request: RecordedRequest): MockResponse? {
        val path = request.path!!
        // In seconds; the program runs from now - 600 to now + 3000, so it is airing for its
        // 3600-second duration.
        val now = System.currentTimeMillis() / 1000
        // The first matching branch wins, so a path such as `/profiles.json` is caught by the
        // `profile` check before any later branch.
        return when {
            // The account's profiles carry the connection's address and whether it is the home network.
            path.contains("profile") && JobTestSupport.startAnswer(request) != null -> MockResponse().setBody(
                JobTestSupport.startAnswer(request)!!.getBody()!!.readUtf8().replace("{\"profile_id\": \"p1\"",
                    """{"extended_property": [{"name": "ip", "value": "203.0.113.7"}, {"name": "home_indicator", "value": "$home"}], "profile_id": "p1""""))
            path.contains("/verify.json") -> MockResponse().setBody("""{"change":true}""")
            // Tokens for the new connection.
            path.contains("/network_change.json") -> MockResponse().setBody(
                """{"access_token":"mobi-access-${sent.size}","refresh_token":"mobi-refresh","expires_in":3600}""")
            path.contains("/purchases.json") -> MockResponse().setBody(
                """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"live","sku_ids":["s1"]}]}""")
            path.contains("/offers.json") -> MockResponse().setBody(
                """{"offers":[{"offer_id":"o1","name":"Live","offer_type":"live","sku":["s1"]}]}""")
            // Channel "Local One" plays at home only.
            path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(
                SignedInTv.channel("c1", "Local One", 1).replace("\"is_out_of_home_playback_enabled\":true", "\"is_out_of_home_playback_enabled\":false"),
                SignedInTv.channel("c2", "Two", 2)))
            path.contains("/programs.json") -> MockResponse().setBody("""{"total":1,"programs":[{"id":"p1","name":"Morning News",""" +
                """"channel_id":"c1","category":["series"],"start_time":${now - 600},"end_time":${now + 3000},"duration":3600}]}""")
            // The id uses `sent.size`, which already includes this request because the dispatcher
            // records before answering. The playback URL resolves against the mock server itself.
            path.contains("/stream_sessions/") -> MockResponse().setBody(
                """{"stream_session_id":"ss-${sent.size}","playback_url":"${request.requestUrl!!.resolve("/live.m3u8")}"}""")
            else -> null
        }
    }

    @Test
    fun leavingHomeStopsTheHomeOnlyChannel() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Reads a clone of the body buffer so the original body stays unread for later
                // use.
                sent.add(request.path!! + " " + request.body.clone().readUtf8())
                if (request.path!!.contains("/client_config.json")) {
                    // Drops the standard reply's closing brace so extra keys can be appended. For
                    // example, `{"a":1}` becomes `{"a":1,"enable_ott_signup_screen":false,...}`.
                    val start = JobTestSupport.startAnswer(request)!!.getBody()!!.readUtf8().trimEnd().removeSuffix("}")
                    return MockResponse().setBody("""$start,"enable_ott_signup_screen":false,"media_policy":{},"switchgroup_config_value_map":{}""" +
                        ""","show_catchup":false,"enable_tivoplus_channel_url_template":false,"support_dai_channels":false,""" +
                        """"enable_silent_retry":false,"disable_playback_retry":false,"enable_multiple_close_captions":false,""" +
                        """"enable_in_home_check_for_external_local_channels":false,"is_ott_request":false,"allow_in_home_fallback":false,""" +
                        """"standby_timeout_sec":0,"ui_idle_timeout_sec":0,"min_live_recents_duration_secs":30,"timeshift_buffer_duration_secs":3600,""" +
                        """"recording_delay_sec":60,"media_quality":"HD","startover_availability_multiplier":1.0}""")
                }
                // Falls back in order: this test's answers, then the shared start answers, then
                // `{}`.
                return answer(request) ?: JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
            }
        }
        server.start()
        // The mock server is pointed at and the flags are loaded before the shell activity is
        // built, so its start-up requests reach the mock.
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, """{"allow_anonymous_mode": false, "enable_multi_vid": true, "enable_background_vending": true}""")
        val shell = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        JobTestSupport.chooseProvider(JobTestSupport.PROVIDER)
        JobTestSupport.submitSignIn(JobTestSupport.awaitStarted(LoginActivity::class.java).get(), "viewer@example.com", JobTestSupport.GOOD_PASSWORD)
        val tv = { shell.supportFragmentManager.findFragmentById(R.id.main_shell_container) as? TvControllerFragment }
        // Counts recorded stream-session requests whose path or body mentions c1.
        val streams = { sent.count { it.contains("/stream_sessions/") && it.contains("c1") } }
        await(shell, "profile picker") { SignedInTv.profileCells(tv()).isNotEmpty() }
        SignedInTv.pickFirstProfile(shell.window, tv())
        // At home, live TV starts on the home-only channel.
        await(shell, "stream session of c1") { streams() > 0 }
        await(shell, "menus hide") { tv()!!.fragmentNavigator.currentFragment!!.isHidden }
        await(shell, "playing") { tv()!!.backgroundPlaybackFragment.mCurrentPlayback != null }
        // Snapshots taken before the change: `before` is compared at the end, and `asked` lets
        // `drop(asked)` look only at later requests.
        val before = streams()
        val asked = sent.size

        // The network changes: the back end confirms the new connection, and the profile now says out of home.
        home = "no"
        AppManager.instance.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Runs the main looper so the broadcast is delivered before waiting for its requests.
        shadowOf(Looper.getMainLooper()).idle()
        // The verify path carries the IP address that the profile answer reported.
        await(shell, "connection verified") { sent.drop(asked).any { it.contains("/203.0.113.7/verify.json") } }
        await(shell, "profiles reloaded") { sent.drop(asked).any { it.contains("/profiles.json") } }
        // Out of home the channel may not play: the app stops it, and opens no new stream for it.
        val playback = tv()!!.backgroundPlaybackFragment
        // Requires both that no playback object remains and that the media session reports
        // stopped.
        await(shell, "home-only channel stopped") {
            playback.mCurrentPlayback == null && playback.mMediaController!!.playbackState.state == PlaybackStateCompat.STATE_STOPPED
        }
        // The request log is the failure message; an equal count means no new c1 stream was opened
        // after the change.
        assertEquals(sent.toString(), before, streams())
    }

    /**
     * Rethrows a timeout as an error naming the awaited step, with the playback state, the
     * on-screen texts and each sent request cut to 120 characters.
     */
    private fun await(shell: MainShellActivity, what: String, done: () -> Boolean) {
        try {
            JobTestSupport.waitUntil(done)
        } catch (e: AssertionError) {
            val playback = (shell.supportFragmentManager.findFragmentById(R.id.main_shell_container) as? TvControllerFragment)?.backgroundPlaybackFragment
            throw AssertionError("$what: playback ${playback?.mMediaController?.playbackState}; screen shows ${TvBackEnd.texts(shell.window.decorView)}; sent ${sent.map { it.take(120) }}")
        }
    }
}
