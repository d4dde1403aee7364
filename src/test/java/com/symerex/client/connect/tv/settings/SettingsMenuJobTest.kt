package com.symerex.client.connect.tv.settings

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsMenuJobTest {

    @Test
    fun signedOutSettingsMenuOffersSystemAndLegalButNoAccountItems() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SettingsMenuFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(View.GONE, fragment.binding.tvSettingsMenuOptionSignOut.visibility)
        assertEquals(View.GONE, fragment.binding.tvSettingsMenuOptionParentalText.visibility)
        assertEquals(View.VISIBLE, fragment.binding.tvSettingsMenuAndroidSettings.visibility)
        assertEquals(View.VISIBLE, fragment.binding.tvSettingsMenuOptionLegal.visibility)
    }
}
