package com.symerex.client.connect.tv

import android.os.Bundle
import android.os.Looper
import android.view.View
import app.mainmenu.TvBaseFragment
import app.networks.browse.NetworkBrowseFragment
import app.pcd.PCDTVFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.tv.modules.SeeAllFragment
import com.symerex.client.connect.tv.multiview.MultiViewFragment
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.settings.SettingsMenuFragment
import movies2.MovieBrowseFragment
import movies2.MovieDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import tilelist.ModuleSection
import ui.home.HomeFragment

/** TV jobs 2-8: each screen is pushed on the TV controller's navigator as the app pushes it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvBrowseJobTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startTv(): TvControllerFragment {
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        activity.proceed()
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) as TvControllerFragment
    }

    private fun push(tv: TvControllerFragment, screen: TvBaseFragment?): TvBaseFragment {
        tv.fragmentNavigator.pushUIFragmentImmediate(screen)
        idle()
        val current = tv.fragmentNavigator.currentFragment!!
        assertTrue(current.isResumed && current.view != null)
        return current
    }

    @Test
    fun homeHandsItsRowsAdapterToTheRowsFragment() {
        val home = push(startTv(), TvBaseFragment.createForCategory("home")) as HomeFragment
        assertTrue(home.itemsRowPresenter!!.isAdded)
        assertSame(home.rowsAdapter, home.itemsRowPresenter!!.adapter)
    }

    @Test
    fun personalisedCarouselScreenOpens() {
        assertTrue(push(startTv(), PCDTVFragment()) is PCDTVFragment)
    }

    @Test
    fun seeAllOpensForTheChosenRow() {
        val seeAll = SeeAllFragment()
        seeAll.origin = "home"
        seeAll.aggregatorData = ModuleSection("Movies", "networks_movies", null, emptyList(), "poster")
        assertSame(seeAll, push(startTv(), seeAll))
    }

    @Test
    fun seeAllOfARowWithNoFeedAndNoItemsShowsNoResults() {
        val seeAll = SeeAllFragment()
        seeAll.aggregatorData = ModuleSection("Row", "row1", null, emptyList(), "poster_horizontal")
        push(startTv(), seeAll)
        assertEquals(View.VISIBLE, seeAll.noResultsView.visibility)
    }

    @Test
    fun menuCategoriesOpenTheirScreens() {
        val tv = startTv()
        assertTrue(push(tv, TvBaseFragment.createForCategory("movies_all")) is MovieBrowseFragment)
        assertTrue(push(tv, TvBaseFragment.createForCategory("settings")) is SettingsMenuFragment)
        assertTrue(push(tv, TvBaseFragment.createForCategory("multiview")) is MultiViewFragment)
    }

    @Test
    fun networkTileOpensTheNetworkPage() {
        val network = ContentData().apply { dataType = ContentData.Type.NETWORK; contentId = "net1"; title = "Net" }
        val tv = startTv()
        tv.fragmentNavigator.pushContent(network, Bundle())
        idle()
        assertTrue(tv.fragmentNavigator.currentFragment is NetworkBrowseFragment)
    }

    @Test
    fun movieTileOpensMovieDetails() {
        val movie = ContentData().apply { dataType = ContentData.Type.VOD; contentKind = ContentData.ContentType.MOVIE; contentId = "m1" }
        val tv = startTv()
        tv.fragmentNavigator.pushContent(movie, null)
        idle()
        assertTrue(tv.fragmentNavigator.currentFragment is MovieDetailsFragment)
    }

    @Test
    fun livePlaybackLayerRunsBehindTheMenus() {
        val tv = startTv()
        assertTrue(tv.childFragmentManager.findFragmentById(R.id.background_playback_fragment) is BackgroundPlaybackFragment)
        assertTrue(tv.backgroundPlaybackFragment.isResumed)
    }
}
