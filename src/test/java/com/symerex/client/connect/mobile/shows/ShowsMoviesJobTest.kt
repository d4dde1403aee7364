package com.symerex.client.connect.mobile.shows

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.BaseContentFragment
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.mobile.movies.MoviesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Job 27: the Shows and Movies tabs of the main screen show the search back end's titles in their grids. */
@RunWith(RobolectricTestRunner::class)
class ShowsMoviesJobTest {

    @Test
    fun theShowsAndMoviesTabsShowTheirTitles() {
        val backEnd = PhoneBackEnd(linkedMapOf(
            "ref_types=series" to PhoneBackEnd.seriesHits("Harbor Lights", "Night Shift"),
            "category=movies" to PhoneBackEnd.movieHits("Desert Run", "Blue Orchard"))).start()
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("allow_app_launch", true)).setup().get()
        val root = { activity.window.decorView }
        PhoneBackEnd.waitShown(root, "Shows", "Movies")
        // The user taps the Shows tab, then the Movies tab.
        activity.tabLayout.getTabAt(2)!!.select()
        PhoneBackEnd.waitShown(root, "Harbor Lights", "Night Shift")
        activity.tabLayout.getTabAt(3)!!.select()
        // A movie cell names its title on its poster area (the text line under it lists genres).
        val movies = activity.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().single()
        PhoneBackEnd.waitUntilShown { posterNames(movies).containsAll(listOf("Desert Run", "Blue Orchard")) }
        backEnd.stop()
    }

    /** The content descriptions of the poster areas of the cells [fragment]'s grid shows. */
    private fun posterNames(fragment: BaseContentFragment): List<String> {
        val grid = fragment.gridView
        return (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<View>(R.id.cell_area_thumb) }
            .filter { it.isShown }.mapNotNull { it.contentDescription?.toString() }
    }

    private fun open(fragment: BaseContentFragment): BaseContentFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The first page is requested as soon as the grid is built, with the header spinner shown.
        assertTrue(fragment.dataSource.loading || fragment.progressBar.visibility == View.VISIBLE)
        for (i in 0 until 50) {
            if (fragment.progressBar.visibility == View.GONE) break
            Thread.sleep(100); ShadowLooper.idleMainLooper()
        }
        return fragment
    }

    @Test
    fun theShowsTabRequestsItsFirstPageAndStopsTheSpinnerWhenTheBackEndFails() {
        val fragment = open(ShowsFragment())
        assertEquals(View.GONE, fragment.progressBar.visibility)
        assertTrue(fragment.adapter.isEmpty)
    }

    @Test
    fun theMoviesTabRequestsItsFirstPageAndStopsTheSpinnerWhenTheBackEndFails() {
        val fragment = open(MoviesFragment())
        assertEquals(View.GONE, fragment.progressBar.visibility)
        assertTrue(fragment.adapter.isEmpty)
    }
}
