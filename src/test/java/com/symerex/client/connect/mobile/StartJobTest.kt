package com.symerex.client.connect.mobile

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    @Test
    fun launcherStartsTheAppAndShowsTheSplashWhileTheStartupRuns() {
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        assertTrue(AppManager.instance is MobileAppManager)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) is SplashFragment)
    }
}
