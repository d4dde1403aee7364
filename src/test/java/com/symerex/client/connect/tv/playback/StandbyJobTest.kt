/*
 * Drives the profile standby timer in two ways, with shared per-test state (server, clock, close
 * log, signed-in TV) that tearDown puts back. standbyAfterAnHour swaps Rx's computation scheduler
 * for a TestScheduler, so an hour of standby countdown passes only when the test advances it. The
 * live TV test instead runs a signed-in session on real time, with a 3 s timer and a 2 s standby
 * screen. Methods run in name order, so "leftAlone…" runs before "resume…", which gives the
 * signed-in start first, as the class comment needs.
 */
package com.symerex.client.connect.tv.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import app.captions.MediaSessionHolder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.tv.settings.SettingsBackEnd
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import app.resources.VidManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.playback.ShadowPublishingMediaSession
import com.symerex.client.connect.mobile.playback.ShadowSessionMediaController
import com.symerex.client.connect.mobile.playback.ShadowSessionTransportControls
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.mediaengine.PlayerState
import okhttp3.mockwebserver.MockResponse
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import platform.AppConfig
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

/**
 * TV job 22: the profile's standby timer brings up the standby screen over playback, which it pauses; Resume plays on.
 * The signed-in start runs first in this JVM: a screen built before it leaves the app's singletons on the default host.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StandbyJobTest {
    /**
     * Only the settings-driven test uses this server; SettingsBackEnd starts it in its init.
     */
    private val server = MockWebServer()
    /**
     * Virtual time: a timer scheduled on it fires only when advanceTimeBy moves past its deadline.
     */
    private val clock = TestScheduler()
    /**
     * Action of each CLOSE_APP local broadcast received; an empty list means nothing asked the app
     * to close.
     */
    private val closes = mutableListOf<String?>()

    /**
     * Set only by the live TV test, so that tearDown can stop that session.
     */
    private var signedIn: SignedInTv? = null

    /**
     * Undoes the process-wide changes a test made: the player singleton, the Rx scheduler hooks
     * (else later tests keep the frozen clock) and the app session flag.
     */
    @After
    fun tearDown() {
        signedIn?.stop()
        VidManager.getInstance().reset()
        server.shutdown()
        RxJavaHooks.reset()
        AppConfig.appSession.active = true
    }

    /** The account's profile sets a one-hour standby timer; playback starts it, and the hour passes. */
    private fun standbyAfterAnHour(): Pair<SettingsBackEnd, StandbyFragment> {
        val back = SettingsBackEnd(server)
        // The first profile is the session's profile, with a standby timer of 3600 s, one hour.
        back.start(listOf(back.profile("p1", "Ann", true, standbySec = "3600"), back.profile("p2", "Bob", false)))
        // A null load error means the profiles loaded.
        assertTrue(back.loadProfiles() == null)
        LocalBroadcastManager.getInstance(back.activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { closes.add(intent.action) }
        }, IntentFilter("com.symerex.mobiconnect.CLOSE_APP"))
        // Installed before playback starts, so the standby countdown is scheduled on the virtual
        // clock; IO work runs inline, in step with it.
        RxJavaHooks.setOnComputationScheduler { clock }
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }

        // Starting playback's retry manager starts the standby countdown.
        back.tv.backgroundPlaybackFragment.mPlaybackRetryManager.start()
        // 59 minutes of the 60 pass: idling the main looper runs anything they posted, yet no
        // standby screen shows.
        clock.advanceTimeBy(59, TimeUnit.MINUTES)
        back.idle()
        assertFalse(back.tv.fragmentNavigator.currentFragment is StandbyFragment)
        // The last minute brings the clock to 3600 s, and the standby screen is on top.
        clock.advanceTimeBy(1, TimeUnit.MINUTES)
        back.idle()
        val standby = back.tv.fragmentNavigator.currentFragment as StandbyFragment
        return back to standby
    }

    @Test
    fun resumeLeavesTheStandbyScreenAndNoSecondTimeoutClosesTheApp() {
        val (back, standby) = standbyAfterAnHour()
        assertEquals("Resume", standby.resumeButton.text.toString())
        // Resume holds the focus, so OK on the remote acts on it.
        assertTrue(standby.resumeButton.isFocused)

        back.press(KeyEvent.KEYCODE_DPAD_CENTER)
        back.idle()
        assertFalse(back.tv.fragmentNavigator.currentFragment is StandbyFragment)
        // A fragment being taken off may be in any of these states at this point.
        assertTrue(standby.isRemoving || standby.isDetached || !standby.isAdded)
        // A second full hour passes with no key pressed; with Resume chosen, no timeout closes the
        // app.
        clock.advanceTimeBy(1, TimeUnit.HOURS)
        back.idle()
        assertEquals(0, closes.size)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television",
        shadows = [ShadowPublishingMediaSession::class, ShadowSessionMediaController::class, ShadowSessionTransportControls::class])
    /**
     * Real time here: the standby timer and the standby screen's wait run out on their own while
     * the test awaits.
     */
    fun leftAloneOverLiveTvTheStandbyScreenPausesResumePlaysOnAndLeftAgainItTimesOutAndTheShellCloses() {
        // Ann's profile puts the TV in standby after 3 s without a key, and the standby screen waits 2 s.
        val ann = """{"profile_id":"p1","account_id":"acct-7","user_nick_name":"Ann","user_name":"viewer@example.com","is_admin_profile":"true",""" +
            """"eula_accepted":"true","extended_property":[{"name":"standby_timer","value":"3"}]}"""
        // Adds a 2 s standby screen timeout to the play config; other requests fall through to the
        // live TV back end.
        val app = SignedInTv(SignedInTv.PLAY_CONFIG + ""","standby_ui_timeout_sec":2""") { request ->
            val path = request.path!!
            when {
                path.contains("/current/profile.json") -> MockResponse().setBody(ann)
                // Bob's profile lacks its nickname (a harmless slip).
                path.contains("/profiles.json") -> MockResponse().setBody(
                    """{"profiles":[$ann,{"profile_id":"p2","account_id":"acct-7","is_admin_profile":"false"}],"profile_stat":{"max":5,"registered":2}}""")
                else -> SignedInTv.liveTv(request)
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        signedIn = app
        app.await("standby over live TV") { app.tv.fragmentNavigator.currentFragment is StandbyFragment }
        assertEquals("Resume", (app.tv.fragmentNavigator.currentFragment as StandbyFragment).resumeButton.text.toString())
        // The player behind the active media session, which standby must pause.
        val player = MediaSessionHolder.getInstance().session!!.player!!
        app.await("paused under the standby screen") { player.isPaused() }
        // OK on Resume leaves standby, and live TV plays on from the pause.
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        // Both must hold: standby gone and the player back in PLAY.
        app.await("live TV plays on") { app.tv.fragmentNavigator.currentFragment !is StandbyFragment && player.player?.playerState == PlayerState.PLAY }
        // Left alone again, the TV goes back to standby, whose wait this time closes the shell.
        app.await("standby again") { app.tv.fragmentNavigator.currentFragment is StandbyFragment }
        // After the second standby, its 2 s wait runs out, and the shell activity finishes.
        app.await("the shell closes") { app.shell.isFinishing }
    }
}
