package com.symerex.client.connect.mobile

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    @Test
    fun launcherStartsTheAppAndShowsTheSplashWhileTheStartupRuns() = assertStartsToSplash(tv = false)

    @Test
    @Config(qualifiers = "television")
    fun onTvTheSameLauncherStartsTheAppAsATv() = assertStartsToSplash(tv = true)

    @Test
    fun theSplashListsNoOverridesWhenNoneAreSet() {
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        val splash = activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) as SplashFragment
        assertEquals("", splash.overridesText.text.toString())
    }

    private fun assertStartsToSplash(tv: Boolean) {
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        assertTrue(AppManager.instance is MobileAppManager)
        assertEquals(tv, AppManager.isTv())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) is SplashFragment)
    }
}
