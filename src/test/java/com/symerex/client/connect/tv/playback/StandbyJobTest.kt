package com.symerex.client.connect.tv.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.AppConfig
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StandbyJobTest {

    @After
    fun tearDown() {
        RxJavaHooks.reset()
        AppConfig.appSession.active = true
    }

    @Test
    fun standbyScreenAsksTheAppToCloseWhenItsTimeoutPassesOutsideALiveSession() {
        val clock = TestScheduler()
        RxJavaHooks.setOnComputationScheduler { clock }
        AppConfig.appSession.active = false
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        val closes = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { closes.add(intent.action) }
        }, IntentFilter("com.symerex.mobiconnect.CLOSE_APP"))

        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, StandbyFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, closes.size)

        clock.advanceTimeBy(1, TimeUnit.HOURS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String?>("com.symerex.mobiconnect.CLOSE_APP"), closes)
    }
}
