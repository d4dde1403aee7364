package com.symerex.client.connect.mobile.settings

import android.content.Intent
import android.net.Uri
import com.fortcollins.tv.platform.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {

    private fun view(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("app://x$path"))

    @Test
    fun theMenuOptionForTheLegalPathShowsTheLegalOptions() {
        val activity = Robolectric.buildActivity(MenuOptionActivity::class.java, view("/legal")).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is LegalOptionFragment)
        assertTrue(activity.supportActionBar!!.title!!.isNotEmpty())
    }

    @Test
    fun theLegalOptionForTheDnsPathShowsTheDoNotSellScreen() {
        val activity = Robolectric.buildActivity(LegalOptionActivity::class.java, view("/dns_text")).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is DnsFragment)
        assertTrue(activity.currentFragment is DnsFragment)
    }
}
