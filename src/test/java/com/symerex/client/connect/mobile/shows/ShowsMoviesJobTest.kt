package com.symerex.client.connect.mobile.shows

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.mobile.BaseContentFragment
import com.symerex.client.connect.mobile.movies.MoviesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ShowsMoviesJobTest {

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
