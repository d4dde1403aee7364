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
import tv.details.series.SeriesEpisodeDetailsFragment
import com.symerex.client.connect.core.JobTestSupport
import android.net.Uri
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.TvBackEnd.Companion.hits
import com.symerex.client.connect.tv.TvBackEnd.Companion.vod
import com.symerex.client.connect.tv.TvBackEnd.Companion.waitForTexts
import org.json.JSONObject
import app.dialog.PendingAlertState
import org.junit.After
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

    /** Two movies for every search, a series with its seasons; anything else is not found. */
    private val backEnd = TvBackEnd { path ->
        when {
            path.contains("/aggregator/v1/screens") -> null
            path.contains("inventories.json?inventory_ids=m1") ->
                """{"vods":[{"id":"m1","type":"vod","name":"Alpha Movie","description":"A film","category":["Movies"]}]}"""
            path.contains("series_ids=s404") -> null
            path.contains("series.json") || path.contains("/series/details.json") ->
                """{"inventories":[{"id":"s1","type":"series","name":"Gamma Show","description":"A show","latest_duration":1800}]}"""
            path.contains("series_id=s1") -> hits(
                """{"ref_id":"e1","ref_type":"vod","vod":{"id":"e1","type":"vod","name":"Pilot","series_id":"s1","season_number":1,"episode_number":1}}""",
                """{"ref_id":"e2","ref_type":"vod","vod":{"id":"e2","type":"vod","name":"Second","series_id":"s1","season_number":2,"episode_number":1}}""")
                .replaceFirst("{", """{"navigators":[{"name":"season_number","count":2,"entries":[{"name":"1","count":1},{"name":"2","count":1}]}],""")
            path.contains("/search") -> hits(vod("m1", "Alpha Movie"), vod("m2", "Beta Movie"))
            path.contains("tile-list-v2/featured-network-screen") -> """{"tiles":[{"id":"row1","tile_name":"On Net","tile_items":[${tile("m1", "Alpha Movie")},${tile("m2", "Beta Movie")}]}]}"""
            else -> null
        }
    }

    @After
    fun stop() = backEnd.stop()

    private fun tile(id: String, name: String) = """{"ref_id":"$id","ref_type":"vod","name":"$name","description":"","thumbnail_id":"t$id",
        "thumbnail_format_list":["jpg"],"images":[],"genre_list":[],"sku_ids":[],"provider_networks":["net1"],"series_id":"","extended_metadata_attributes":[],"actors_list":[]}"""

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
    fun pcdDeepLinkOpensThePersonalisedScreenOfItsSourceConfig() {
        val tv = backEnd.startTv()
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.values["pcd_test_screen"] =
            JSONObject("""{"default":{"screenName":"sports","screenConfig":"sports_config"}}""")
        // No alert is pending, so the link is routed.
        PendingAlertState.dialogShowing = false
        tv.deepLinkHandler!!.handleDeepLink(Uri.parse("https://localhost/action/@/navigate/pcd?config=pcd_test_screen"), tv.requireContext(), false)
        idle()
        val pcd = tv.fragmentNavigator.currentFragment as PCDTVFragment
        assertEquals("pcd_test_screen", pcd.requireArguments().getString("source_config"))
        assertTrue(pcd.isResumed)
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
    fun moviesListTheSearchResultsWithoutTheEmptyState() {
        val tv = backEnd.startTv()
        val movies = push(tv, TvBaseFragment.createForCategory("movies_all")) as MovieBrowseFragment
        waitForTexts(tv, "Alpha Movie", "Beta Movie")
        assertEquals(View.GONE, movies.noResultsView.visibility)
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
        val tv = backEnd.startTv()
        tv.fragmentNavigator.pushContent(network, Bundle())
        idle()
        assertTrue(tv.fragmentNavigator.currentFragment is NetworkBrowseFragment)
        JobTestSupport.waitUntil { backEnd.paths.any { it.contains("networks=net1") } }
        JobTestSupport.waitUntil { backEnd.paths.any { it.contains("tile-list-v2/featured-network-screen") } }
        waitForTexts(tv, "Net")
    }

    @Test
    fun movieTileOpensMovieDetails() {
        val movie = ContentData().apply { dataType = ContentData.Type.VOD; contentKind = ContentData.ContentType.MOVIE; contentId = "m1"; refType = "vod" }
        val tv = backEnd.startTv()
        tv.fragmentNavigator.pushContent(movie, null)
        idle()
        assertTrue(tv.fragmentNavigator.currentFragment is MovieDetailsFragment)
        JobTestSupport.waitUntil { backEnd.paths.any { it.contains("inventories.json?inventory_ids=m1") } }
    }

    @Test
    fun seriesTileOpensSeriesDetailsWithItsInfo() {
        val series = ContentData().apply { dataType = ContentData.Type.SERIES; contentId = "s1"; refType = "series"; title = "Gamma Show" }
        val tv = backEnd.startTv()
        tv.fragmentNavigator.pushContent(series, null)
        idle()
        assertTrue(tv.fragmentNavigator.currentFragment is SeriesEpisodeDetailsFragment)
        waitForTexts(tv, "Series info", "Gamma Show", "A show")
    }

    @Test
    fun aSeriesTheBackEndDoesNotFindShowsItsErrorInsteadOfRows() {
        val series = ContentData().apply { dataType = ContentData.Type.SERIES; contentId = "s404"; refType = "series" }
        val tv = backEnd.startTv()
        tv.fragmentNavigator.pushContent(series, null)
        JobTestSupport.waitUntil { backEnd.paths.any { it.contains("series_ids=s404") } }
        // The load's error ends the page before any series row is bound.
        repeat(50) { idle(); Thread.sleep(10) }
        assertTrue(tv.fragmentNavigator.currentFragment is SeriesEpisodeDetailsFragment)
        assertTrue(TvBackEnd.texts(tv.fragmentNavigator.currentFragment!!.view).none { it == "Series info" })
    }

    @Test
    fun livePlaybackLayerRunsBehindTheMenus() {
        val tv = startTv()
        assertTrue(tv.childFragmentManager.findFragmentById(R.id.background_playback_fragment) is BackgroundPlaybackFragment)
        assertTrue(tv.backgroundPlaybackFragment.isResumed)
    }
}
