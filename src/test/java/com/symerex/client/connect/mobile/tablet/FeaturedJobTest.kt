package com.symerex.client.connect.mobile.tablet

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.modules.featured.ModuleChildActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Jobs 24 and 25: the main screen opens on its tabs with the Featured tab's module rows. */
@RunWith(RobolectricTestRunner::class)
class FeaturedJobTest {

    private fun show(i: Int) = """{"ref_id": "t$i", "ref_type": "series", "name": "Show $i"}"""

    /**
     * Three rows from the aggregator: the first lists its title and see-all among its template elements and shows six of
     * its seven items (its feed, a search, holds an eighth); the second carries no extended metadata at all; the third
     * is a landscape grid (its template) of seven, with its title and see-all.
     */
    private val tiles = """{"tiles": [
        {"id": "row-1", "tile_name": "Top picks", "tile_query": "search.json?q=picks",
         "extended_metadata_attributes": [{"field_name": "template_elements", "field_value": "title,call_to_action"}],
         "tile_items": [${(1..7).joinToString(",") { show(it) }}]},
        {"id": "row-2", "tile_name": "More", "tile_query": "",
         "tile_items": [{"ref_id": "t9", "ref_type": "series", "name": "Late Movie"}]},
        {"id": "row-3", "tile_name": "Grid picks", "tile_query": "search.json?q=grid",
         "extended_metadata_attributes": [{"field_name": "template", "field_value": "landscape_grid"},
           {"field_name": "template_elements", "field_value": "title,call_to_action"}],
         "tile_items": [${(11..17).joinToString(",") { show(it) }}]}]}"""

    /** The signed-in start's back end, ended after its test. */
    private var signedIn: PhoneBackEnd? = null

    @Test
    fun signedInTheMainScreenShowsItsTabsAndTheFeaturedRowsAndARowsSeeAllOpensItsFeed() {
        val backEnd = PhoneBackEnd(linkedMapOf("/tile-list" to tiles, "q=picks" to PhoneBackEnd.seriesHits(*Array(8) { "Show ${it + 1}" })))
        signedIn = backEnd
        val activity = backEnd.startSignedIn()
        val root = { activity.window.decorView }
        PhoneBackEnd.waitShown(root, "Home menu", "Live", "Shows", "Movies", "Top picks", "See more", "Show 1", "Show 6")
        // The user scrolls down to the second row, the one without extended metadata: no title, no see-all.
        activity.supportFragmentManager.fragments.filterIsInstance<FeaturedFragment>().single().recyclerView.scrollToPosition(1)
        PhoneBackEnd.waitShown(root, "Late Movie")
        assertTrue("More" !in PhoneBackEnd.shownTexts(root()))
        assertEquals(true, backEnd.paths.any { it.contains("/tile-list") })
        // Further down, the landscape grid row: its title, its see-all and its first cells' titles, each on a spot of its own.
        val rows = activity.supportFragmentManager.fragments.filterIsInstance<FeaturedFragment>().single().recyclerView
        rows.scrollToPosition(2)
        PhoneBackEnd.waitShown(root, "Grid picks", "Show 11", "Show 12")
        val grid = (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.findViewById<View>(R.id.module_recycler) != null }
        val cells = grid.findViewById<RecyclerView>(R.id.module_recycler)!!
        JobTestSupport.assertApart(grid.findViewById(R.id.module_title)!!, grid.findViewById(R.id.module_see_all)!!,
            cells.getChildAt(0).findViewById(R.id.primary_metadata)!!, cells.getChildAt(1).findViewById(R.id.primary_metadata)!!)
        // A cell's second line is its second metadata line (a genre, which these series lack), not its title again.
        assertEquals(1, PhoneBackEnd.shownTexts(root()).count { it == "Show 11" })
        // See all of the first row lists its feed.
        activity.supportFragmentManager.fragments.filterIsInstance<FeaturedFragment>().single().recyclerView.scrollToPosition(0)
        PhoneBackEnd.waitShown(root, "Top picks")
        PhoneBackEnd.tap(root(), "See more")
        val seeAll = JobTestSupport.awaitStarted(ModuleChildActivity::class.java).get()
        PhoneBackEnd.waitShown({ seeAll.window.decorView }, "Show 1", "Show 8")
    }

    @Test
    fun aRowOfOffersFilteredByStatusLeavesTheOtherRowsShown() {
        val offers = """{"id": "row-0", "tile_name": "Packages", "tile_query": "app:offers?status=MRC_ACTIVE,FREE", "tile_items": []},"""
        val backEnd = PhoneBackEnd(linkedMapOf("/tile-list" to tiles.replaceFirst("[", "[" + offers)))
        signedIn = backEnd
        val activity = backEnd.startSignedIn()
        PhoneBackEnd.waitShown({ activity.window.decorView }, "Top picks", "Show 1")
    }

    @After
    fun tearDown() {
        signedIn?.endSignedIn()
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
