package com.symerex.client.connect.tv

import android.os.Looper
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.MainShellActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import app.mainmenu.MainMenuFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvStartJobTest {

    @Test
    fun onTvTheShellAttachesTheTvControllerWhichShowsTheMainMenu() {
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        assertTrue(AppManager.isTv())
        activity.proceed()
        shadowOf(Looper.getMainLooper()).idle()
        val tv = activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) as TvControllerFragment
        val menu = tv.fragmentNavigator.currentFragment as MainMenuFragment
        assertTrue(menu.isResumed && menu.rowsFragment!!.isAdded)
    }
}
