package com.symerex.client.connect.mobile.tablet

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Jobs 24 and 25: the main screen opens on its tabs with the Featured tab's module rows. */
@RunWith(RobolectricTestRunner::class)
class FeaturedJobTest {

    /** Two rows from the aggregator; the second carries no extended metadata at all. */
    private val tiles = """{"tiles": [
        {"id": "row-1", "tile_name": "Top picks", "tile_query": "",
         "extended_metadata_attributes": [{"field_name": "template_elements", "field_value": "title"}],
         "tile_items": [{"ref_id": "t1", "ref_type": "series", "name": "Morning Show"},
                        {"ref_id": "t2", "ref_type": "series", "name": "Evening News"}]},
        {"id": "row-2", "tile_name": "More", "tile_query": "",
         "tile_items": [{"ref_id": "t3", "ref_type": "series", "name": "Late Movie"}]}]}"""

    @Test
    fun theMainScreenShowsItsTabsAndTheFeaturedRowsWithTheirItems() {
        val backEnd = PhoneBackEnd(mapOf("/tile-list" to tiles)).start()
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("allow_app_launch", true)).setup().get()
        val root = { activity.window.decorView }
        PhoneBackEnd.waitShown(root, "Home menu", "Live", "Shows", "Movies", "Morning Show", "Evening News")
        // The user scrolls down to the second row, the one without extended metadata.
        activity.supportFragmentManager.fragments.filterIsInstance<FeaturedFragment>().single().recyclerView.scrollToPosition(1)
        PhoneBackEnd.waitShown(root, "Late Movie")
        assertEquals(true, backEnd.paths.any { it.contains("/tile-list") })
        backEnd.stop()
    }

    @Test
    fun theHomeTabLoadsItsFeedAndShowsTheEmptyViewWhenTheBackEndIsUnreachable() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FeaturedFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertNotNull(fragment.recyclerView.adapter)
        for (i in 0 until 50) {
            if (fragment.progressBar.visibility == View.GONE) break
            Thread.sleep(100); ShadowLooper.idleMainLooper()
        }
        assertEquals(View.VISIBLE, fragment.emptyView.visibility)
        assertEquals(View.GONE, fragment.progressBar.visibility)
    }
}
