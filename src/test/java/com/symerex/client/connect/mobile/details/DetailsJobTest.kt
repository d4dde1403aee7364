package com.symerex.client.connect.mobile.details

import android.content.Intent
import android.net.Uri
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.FeaturedNetworkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DetailsJobTest {

    @Test
    fun aNetworkDeepLinkOpensTheNetworkPageWithItsNameAndModules() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("app://x/details_network/espn?itemDisplayName=ESPN"))
        val activity = Robolectric.buildActivity(NetworkDetailsActivity::class.java, intent).setup().get()
        assertEquals("ESPN", activity.networkName.text.toString())
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.featured_child_container)
        assertTrue(fragment is FeaturedNetworkFragment)
        assertEquals("espn", fragment!!.requireArguments().getString("network"))
    }
}
