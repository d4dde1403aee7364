package com.symerex.client.connect.mobile.details

import android.content.Intent
import android.net.Uri
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.FeaturedNetworkFragment
import com.symerex.client.connect.mobile.PhoneBackEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 28: a network's details page shows its name and the network's module rows. */
@RunWith(RobolectricTestRunner::class)
class DetailsJobTest {

    private val tiles = """{"tiles": [{"id": "espn-row", "tile_name": "On ESPN", "tile_query": "",
        "extended_metadata_attributes": [{"field_name": "template_elements", "field_value": "title"}],
        "tile_items": [{"ref_id": "e1", "ref_type": "series", "name": "Match Day"},
                       {"ref_id": "e2", "ref_type": "series", "name": "Final Whistle"}]}]}"""

    @Test
    fun aNetworkDeepLinkOpensTheNetworkPageWithItsNameAndModules() {
        val backEnd = PhoneBackEnd(mapOf("/tile-list" to tiles)).start()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("app://x/details_network/espn?itemDisplayName=ESPN"))
        val activity = Robolectric.buildActivity(NetworkDetailsActivity::class.java, intent).setup().get()
        assertEquals("ESPN", activity.networkName.text.toString())
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.featured_child_container)
        assertTrue(fragment is FeaturedNetworkFragment)
        assertEquals("espn", fragment!!.requireArguments().getString("network"))
        PhoneBackEnd.waitShown({ activity.window.decorView }, "ESPN", "Match Day", "Final Whistle")
        backEnd.stop()
    }
}
