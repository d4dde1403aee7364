package com.symerex.client.connect.mobile.playback

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import app.parental2.PinChallengeDialog
import app.resources.VidManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import android.content.Intent
import android.net.Uri
import app.deeplink.DeepLinkUrls
import org.robolectric.Robolectric
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.connect.tv.playback.PlaybackOptionsJobTest
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.fortcollins.tv.platform.R
import org.robolectric.android.controller.ActivityController
import com.symerex.client.mediaengine.PlayerState
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.symerex.client.connect.tv.hpt.ShadowNativeMemoryChunk
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Jobs 29 and 40: signed in from the app's start, a movie played from its phone details page (after the user picks a
 * profile) passes the playback checks, acquires its stream session, starts inline in the page's playback container,
 * and plays it on the engine stand-in, whose play Nielsen hears of; a tap takes it full screen, where the controls name it and pause it and play it on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPublishingMediaSession::class, ShadowSessionMediaController::class, ShadowSessionTransportControls::class])
class PlaybackJobTest {

    private val server = MockWebServer()
    private val backEnd = PlaybackBackEnd(server)

    /** The chosen provider is kept in the app's preferences, which outlive a test. */
    @After
    fun stop() {
        JobTestSupport.endSignInWait()
        server.shutdown()
        VidManager.getInstance().reset()
    }

    /** On its open details page, the user taps play: the checks pass, the profile is picked and the page plays [content] inline. */
    private fun play(details: ActivityController<MovieDetailsActivity>) {
        JobTestSupport.waitUntil { details.get().findViewById<View>(R.id.btn_play) != null }
        JobTestSupport.tap(details.get().findViewById<View>(R.id.btn_play)!!)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        JobTestSupport.waitUntil { app.peekNextStartedActivity() != null }
        if (JobTestSupport.activityOf(app.peekNextStartedActivity()!!) == ProfileActivity::class.java.name) PlaybackBackEnd.pickProfile("Viewer")
        JobTestSupport.waitUntil { app.peekNextStartedActivity() != null }
        details.newIntent(app.nextStartedActivity)
        JobTestSupport.waitUntil { details.get().playbackController?.fragment?.mediaSession?.session?.player?.player?.playerState == PlayerState.PLAY }
    }

    /**
     * Jobs 42, 40 and 29: a bought movie played part way and left for another (whose inventory record has no SKU ids:
     * it plays, as its bought offer allows) has its position posted to the profile's recents; the Featured tab's
     * continue-watching row (the profile is at home) shows it, and a tap there plays it from that position.
     */
    @Test
    fun aMovieLeftPartWayIsPostedShownToContinueAndResumed() {
        // The server already holds the profile's recents: a movie, and (a slip) an episode without a position.
        backEnd.startRecents = """{"recentlist_items":[{"recent_id":"r9","ref_id":"vod-9","ref_type":"vod","duration":"3600",""" +
            """"current_stream_position":"300","creation_time":1700000000},{"recent_id":"r4","ref_id":"ep-4","ref_type":"vod",""" +
            """"series_id":"s4","category":"tv","duration":"1800","current_stream_position":"","creation_time":1700000100}]}"""
        val first = PlaybackBackEnd.movie("vod-7", "Vod 7")
        val details = backEnd.signInAndOpen(first)
        play(details)
        // Two minutes in, the user leaves the page: the position is posted with the movie's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        details.pause().stop().destroy()
        JobTestSupport.waitUntil { backEnd.recents.isNotEmpty() }
        assertTrue(backEnd.recents[0], backEnd.recents[0].contains(
            """"ref_id":"vod-7","ref_type":"vod","duration":"3600","current_stream_position":"120""""))

        // Another movie, whose record lacks SKU ids, plays: its offer o1 is bought.
        val other = PlaybackBackEnd.movie("vod-8", "Vod 8")
        val second = Robolectric.buildActivity(MovieDetailsActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUrls.detailsPath(other, null, false)))).setup()
        play(second)
        assertTrue(backEnd.sessions.toString(), backEnd.sessions.last().second.contains("\"ref_id\":\"m-vod-8\""))

        // The Featured tab's continue-watching row offers the first; a tap plays it on from two minutes in.
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("allow_app_launch", true)).setup()
        val main = home.get()
        PhoneBackEnd.waitShown({ main.window.decorView }, "Vod 7")
        PhoneBackEnd.tap(main.window.decorView, "Vod 7")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        JobTestSupport.waitUntil { app.peekNextStartedActivity() != null }
        val resumed = Robolectric.buildActivity(MovieDetailsActivity::class.java, app.nextStartedActivity).setup()
        val again = resumed.get()
        JobTestSupport.waitUntil { again.playbackController?.fragment?.mediaSession?.session?.player?.player?.playerState == PlayerState.PLAY }
        assertTrue(again.playbackController!!.fragment!!.mediaSession!!.session.player!!.player!!.mediaTime >= 120)
        assertTrue(backEnd.sessions.last().second, backEnd.sessions.last().second.contains("\"current_stream_position\":120,"))
        // The user leaves the app before its back end goes: no play or refresh of this test outlives it.
        for (page in listOf(resumed, home, second)) page.pause().stop().destroy()
    }

    /**
     * Job 20 on a phone: with parental control on, play on a movie rated TV-MA asks for the PIN in a dialog, whose close
     * button, title, the movie's rating and PIN field each lie on a spot of their own; a tap on close shuts it and
     * nothing plays.
     */
    @Test
    fun aRatedMovieAsksForThePinAndItsCloseShutsTheDialog() {
        backEnd.account = """{"status":"active","pin_enabled":true,"parental_control_enabled":true}"""
        backEnd.rated = setOf("vod-8")
        val details = backEnd.signInAndOpen(PlaybackBackEnd.movie("vod-8", "Vod 8"))
        JobTestSupport.waitUntil { details.get().findViewById<View>(R.id.btn_play) != null }
        JobTestSupport.tap(details.get().findViewById<View>(R.id.btn_play)!!)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        JobTestSupport.waitUntil { app.peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() is PinChallengeDialog }
        if (app.peekNextStartedActivity()?.let { JobTestSupport.activityOf(it) } == ProfileActivity::class.java.name) PlaybackBackEnd.pickProfile("Viewer")
        JobTestSupport.waitUntil {
            app.peekNextStartedActivity()?.let { details.newIntent(app.nextStartedActivity) }
            ShadowDialog.getLatestDialog() is PinChallengeDialog
        }
        val pin = ShadowDialog.getLatestDialog()
        PhoneBackEnd.waitShown({ pin.window!!.decorView }, "Parental check", "Parental check description: TV-MA")
        JobTestSupport.assertApart(*listOf(R.id.close_parental_control, R.id.parental_check_title, R.id.parental_rating_pin_overlay_text,
            R.id.pin_enforcement_overlay_txt).map { pin.findViewById<View>(it)!! }.toTypedArray())
        JobTestSupport.tap(pin.findViewById(R.id.close_parental_control)!!)
        assertTrue(!pin.isShowing)
        assertTrue(backEnd.sessions.toString(), backEnd.sessions.isEmpty())
        details.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [ShadowNativeMemoryChunk::class], instrumentedPackages = ["com.facebook.imagepipeline.memory"])
    // The seek bar's colours are painted as on a device, which the legacy graphics mode does not do.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMovieFromItsDetailsPagePlaysInlineGoesFullScreenPausesAndPlaysOn() {
        val content = PlaybackBackEnd.movie("vod-7", "Vod 7")
        val details = backEnd.signInAndOpen(content)
        val activity = details.get()

        // Play: the flow's checks pass, the user picks a profile and the flow reopens the page to play.
        MobileZaldaFen.resolvePlayback(activity, content, null, false)
        PlaybackBackEnd.pickProfile("Viewer")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        JobTestSupport.waitUntil { app.peekNextStartedActivity() != null }
        val next = app.nextStartedActivity
        assertEquals(MovieDetailsActivity::class.java.name, JobTestSupport.activityOf(next))
        assertTrue(next.getBooleanExtra("should_start_playback", false))
        details.newIntent(next)
        // The page plays inline: its fragment's session started the engine after the stream session was granted.
        JobTestSupport.waitUntil { activity.playbackController?.fragment?.mediaSession?.session?.player?.player?.playerState == PlayerState.PLAY }
        val fragment = activity.playbackController!!.fragment!!
        val engine = fragment.mediaSession!!.session.player!!.player!!
        assertEquals(PlayerState.PLAY, engine.playerState)
        val (path, body) = backEnd.sessions.single()
        assertTrue(path, path.matches(Regex("/core/v5/stream_sessions/[^?]+/p1/vod/play\\.json(\\?.*)?")))
        assertTrue(body, body.contains("vod-7"))
        // The engine plays the URL the media class's template gives for the movie's media id.
        val url = fragment.mediaSession!!.session.getDebugInfo()
        assertTrue(url, url.contains("url: " + server.url("/hls/m-vod-7.m3u8")))
        assertEquals(MobilePlaybackFragment.PlaybackMode.INLINE, fragment.playbackMode)
        // The inline controls' title, rating, play button, position, seek bar and length each have a spot of their own.
        val controls = fragment.inlineControls
        JobTestSupport.assertApart(controls.headerTextView1, controls.parentalRating, controls.playPauseBtn,
            controls.seekbarCurrentText, controls.seekBar, controls.seekbarTotalText)
        // The seek bar shows the movie's range over its track: three quarters along its track lies the part not yet played.
        val bar = controls.seekBar
        val shot = android.graphics.Bitmap.createBitmap(bar.width, bar.height, android.graphics.Bitmap.Config.ARGB_8888)
        bar.draw(android.graphics.Canvas(shot))
        assertEquals(bar.progressFillColor, shot.getPixel(bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 3 / 4, bar.height / 2))
        // Nielsen, on in the operator's config, is told of the play of the measured movie.
        JobTestSupport.waitUntil { ShadowLog.getLogsForTag("NielsenAPPSDK").any { it.msg.startsWith("play ") && it.msg.contains("Vod 7") } }
        val host = fragment.playbackHost as InlinePlaybackController
        assertTrue(host.playerView.parent === activity.playbackContainer)

        // The user taps the inline player: the player view moves to the page's full-screen container.
        JobTestSupport.tap(fragment.inlineControls)
        JobTestSupport.waitUntil { fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.FULL_SCREEN }
        assertTrue(host.playerView.parent === host.fullScreenContainer)
        // In full screen a tap on the player shows its controls.
        val now = SystemClock.uptimeMillis()
        fragment.interceptLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540f, 960f, 0))
        fragment.interceptLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 540f, 960f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100L))
        assertEquals(View.VISIBLE, fragment.fullScreenControls.visibility)
        // The controls name the movie; their pause button pauses the engine, and the session reports it paused.
        assertEquals("Vod 7", fragment.fullScreenControls.headerTextView1.text.toString())
        JobTestSupport.tap(fragment.fullScreenControls.playPauseBtn)
        JobTestSupport.waitUntil { engine.playerState == PlayerState.PAUSED }
        JobTestSupport.waitUntil { fragment.mediaController!!.playbackState!!.state == PlaybackStateCompat.STATE_PAUSED }
        // A second tap plays on from the pause.
        JobTestSupport.tap(fragment.fullScreenControls.playPauseBtn)
        JobTestSupport.waitUntil { engine.playerState == PlayerState.PLAY }
        JobTestSupport.waitUntil { fragment.mediaController!!.playbackState!!.state == PlaybackStateCompat.STATE_PLAYING }
        // No next-episode button lies over the controls while a movie plays.
        assertTrue(!fragment.nextEpisodeButton!!.isShown)
        // The audio button opens the stream's audio tracks above the caption options: the close button and both lists lie apart.
        JobTestSupport.tap(fragment.fullScreenControls.audioOptionsBtn)
        val audio = ShadowDialog.getLatestDialog() as AudioOptionsActivity
        PhoneBackEnd.waitShown({ audio.window!!.decorView }, "English", "Spanish", "CC off")
        val options = audio.findViewById<View>(R.id.close_audio_options)!!.parent as ViewGroup
        JobTestSupport.assertApart(*(0 until options.childCount).map { options.getChildAt(it) }.toTypedArray())
        // Each row shows its label alone, and a mark only on the playing track and the captions setting (off).
        assertEquals(listOf("English" to true, "Spanish" to false, "CC off" to true, "CC on" to false),
            listOf(R.id.audio_track_list, R.id.cc_list).flatMap { PlaybackOptionsJobTest.rows(audio.requireViewById(it)) })
    }
}
