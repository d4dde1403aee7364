package com.symerex.client.connect.tv.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.tv.settings.SettingsBackEnd
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import platform.AppConfig
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

/** TV job 22: the profile's standby timer brings up the standby screen over playback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class StandbyJobTest {
    private val server = MockWebServer()
    private val clock = TestScheduler()
    private val closes = mutableListOf<String?>()

    @After
    fun tearDown() {
        server.shutdown()
        RxJavaHooks.reset()
        AppConfig.appSession.active = true
    }

    /** The account's profile sets a one-hour standby timer; playback starts it, and the hour passes. */
    private fun standbyAfterAnHour(): Pair<SettingsBackEnd, StandbyFragment> {
        val back = SettingsBackEnd(server)
        back.start(listOf(back.profile("p1", "Ann", true, standbySec = "3600"), back.profile("p2", "Bob", false)))
        assertTrue(back.loadProfiles() == null)
        LocalBroadcastManager.getInstance(back.activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { closes.add(intent.action) }
        }, IntentFilter("com.symerex.mobiconnect.CLOSE_APP"))
        RxJavaHooks.setOnComputationScheduler { clock }
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        AppConfig.appSession.active = false

        back.tv.backgroundPlaybackFragment.mPlaybackRetryManager.start()
        clock.advanceTimeBy(59, TimeUnit.MINUTES)
        back.idle()
        assertFalse(back.tv.fragmentNavigator.currentFragment is StandbyFragment)
        clock.advanceTimeBy(1, TimeUnit.MINUTES)
        back.idle()
        val standby = back.tv.fragmentNavigator.currentFragment as StandbyFragment
        return back to standby
    }

    @Test
    fun resumeLeavesTheStandbyScreenAndNoSecondTimeoutClosesTheApp() {
        val (back, standby) = standbyAfterAnHour()
        assertEquals("Resume", standby.resumeButton.text.toString())
        assertTrue(standby.resumeButton.isFocused)

        standby.resumeButton.performClick()
        back.idle()
        assertFalse(back.tv.fragmentNavigator.currentFragment is StandbyFragment)
        assertTrue(standby.isRemoving || standby.isDetached || !standby.isAdded)
        clock.advanceTimeBy(1, TimeUnit.HOURS)
        back.idle()
        assertEquals(0, closes.size)
    }

    @Test
    fun standbyLeftAloneAsksTheAppToCloseOutsideALiveSession() {
        val (back, _) = standbyAfterAnHour()
        assertEquals(0, closes.size)
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        back.idle()
        assertEquals(listOf<String?>("com.symerex.mobiconnect.CLOSE_APP"), closes)
    }
}
