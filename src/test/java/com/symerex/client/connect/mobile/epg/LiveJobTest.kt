package com.symerex.client.connect.mobile.epg

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 26: the Live tab of the main screen shows the guide grid with its half-hour timeline. */
@RunWith(RobolectricTestRunner::class)
class LiveJobTest {

    @Test
    fun theLiveTabShowsTheGuideGridWithItsTimeline() {
        val backEnd = PhoneBackEnd(emptyMap()).start()
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("allow_app_launch", true)).setup().get()
        PhoneBackEnd.waitShown({ activity.window.decorView }, "Live")
        // The user taps the Live tab.
        activity.tabLayout.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val live = activity.supportFragmentManager.fragments.filterIsInstance<LiveContainerFragment>().single()
        assertTrue((activity.supportFragmentManager.findFragmentByTag("EPG_VIEW_TAG")
            ?: live.childFragmentManager.findFragmentByTag("EPG_VIEW_TAG")) is EpgFragment)
        val times = PhoneBackEnd.shownTexts(live.requireView()).filter { it.matches(Regex("\\d{1,2}(:30)? [AP]M")) }
        assertTrue("timeline: $times", times.size >= 2)
        backEnd.stop()
    }

    @Test
    fun theLiveTabShowsTheGuideGridByDefault() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        fm.beginTransaction().add(android.R.id.content, LiveContainerFragment()).commitNow()
        fm.executePendingTransactions()
        assertTrue(fm.findFragmentByTag("EPG_VIEW_TAG") is EpgFragment)
    }
}
