package com.symerex.client.connect.tv.multiview

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.profile.LocalProfileData
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiViewJobTest {

    @Test
    fun multiviewShowsItsTutorialOnceAndBackDismissesItForTheProfile() {
        (AppManager.appDependencies as ConnectComponentImpl).profileManager.mProfilesInfo.get().activeProfile = Profile().apply { profile_id = "p1" }
        LocalProfileDataManager(AppPreferences.getInstance()).apply {
            setActiveProfile(LocalProfileData().apply { profile_id = "p1" })
            saveProfiles()
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val first = MultiViewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, first).commitNow()
        assertEquals(4, first.controllers.size)
        assertEquals(View.VISIBLE, first.binding.mvTutorialOverlay.visibility)

        assertTrue(first.handleKeyUp(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertEquals(View.GONE, first.binding.mvTutorialOverlay.visibility)

        val second = MultiViewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, second).commitNow()
        assertEquals(View.GONE, second.binding.mvTutorialOverlay.visibility)
    }
}
