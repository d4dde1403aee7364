package com.symerex.client.connect.tv.settings.recording

import android.os.Looper
import android.view.View
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.Profile
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordingSettingsJobTest {

    @Test
    fun recordingsManagerShowsTheQuotaMeterAndTheEmptyStateWithoutRecordings() {
        (AppManager.appDependencies as ConnectComponentImpl).profileManager.mProfilesInfo.get().activeProfile = Profile()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = RecordingSettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.rowsAdapter.get(0) is RecordingMeterPresenter.RecordingMeterRow)
        assertEquals(1, fragment.rowsAdapter.size())
        assertEquals(View.VISIBLE, fragment.emptyView.visibility)
    }
}
