package com.symerex.client.connect.tv

import android.os.Looper
import android.view.KeyEvent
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
import tv.details.series.ShowBrowseFragment
import tv.details.series.SeriesEpisodeDetailsFragment
import com.symerex.client.connect.core.JobTestSupport
import android.net.Uri
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.TvBackEnd.Companion.hits
import com.symerex.client.connect.tv.TvBackEnd.Companion.vod
import com.symerex.client.connect.tv.TvBackEnd.Companion.waitForTexts
import org.json.JSONObject
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
import app.dialog.PendingAlertState
import app.mainmenu.MainMenuFragment
import app.resources.VidManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.vending.VendingManager
import com.symerex.client.connect.core.sequencer.tasks.LoadPcdBackupTask
import com.symerex.client.connect.tv.hpt.ShadowNativeMemoryChunk
import com.symerex.client.connect.tv.hpt.ui.HPTViewPager
import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.shadows.ShadowDialog
import tilelist.ModuleSection
import ui.home.HomeFragment

/** TV jobs 1-8: each screen is pushed on the TV controller's navigator as the app pushes it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvBrowseJobTest {

    /**
     * Two movies (and two provider networks) for every search, two shows for a series search, a movie and a series with
     * its seasons and two related series, a network's row (an episode on now, a movie), a personalised screen with one carousel of two
     * items; anything else (a series "s404") is not found.
     */
    private val answer: (String) -> String? = { path ->
        when {
            path.contains("/aggregator/v1/screens") -> """{"name":"sports","pageCursor":"","carousels":[{"name":"Top Sport","path":"pcd:top",
                "metadata":{"showTitle":"true","template":"landscape_horizontal"},
                "content":[{"vod":{"id":"v1","type":"vod","name":"Alpha Match"}},{"vod":{"id":"v2","type":"vod","name":"Beta Match"}}]}]}"""
            path.contains("inventories.json?inventory_ids=m1") ->
                """{"vods":[{"id":"m1","type":"vod","name":"Alpha Movie","description":"A film","category":["movies"]}]}"""
            path.contains("inventories.json?inventory_ids=c9") -> """{"vods":[{"id":"c9","type":"vod","name":"Harbour Clip","description":"A clip",""" +
                """"category":["news"],"extended_metadata_attribute":[{"field_name":"em_format_ssi","field_value":["clip"]}]}]}"""
            // Related content of a movie or a series: two series.
            path.contains("/content/recommendation.json") ->
                """{"total":2,"hits":[{"ref_id":"r1","ref_type":"series"},{"ref_id":"r2","ref_type":"series"}]}"""
            path.contains("series_ids=r1") ->
                """{"inventories":[{"id":"r1","type":"series","name":"Related One"},{"id":"r2","type":"series","name":"Related Two"}]}"""
            path.contains("series_ids=s404") -> null
            path.contains("series.json") || path.contains("/series/details.json") ->
                """{"inventories":[{"id":"s1","type":"series","name":"Gamma Show","description":"A show","latest_duration":1800}]}"""
            // The latest season (2) holds two episodes, season 1 the pilot.
            path.contains("series_id=s1") && path.contains("season_number=2") -> hits(
                """{"ref_id":"e2","ref_type":"vod","vod":{"id":"e2","type":"vod","name":"Second","series_id":"s1","season_number":2,"episode_number":1,"offers":[{"offer_id":"o1"}]}}""",
                """{"ref_id":"e3","ref_type":"vod","vod":{"id":"e3","type":"vod","name":"Third","series_id":"s1","season_number":2,"episode_number":2,"offers":[{"offer_id":"o1"}]}}""")
            path.contains("series_id=s1") && path.contains("season_number=1") -> hits(
                """{"ref_id":"e1","ref_type":"vod","vod":{"id":"e1","type":"vod","name":"Pilot","series_id":"s1","season_number":1,"episode_number":1}}""")
            path.contains("series_id=s1") -> hits(
                """{"ref_id":"e1","ref_type":"vod","vod":{"id":"e1","type":"vod","name":"Pilot","series_id":"s1","season_number":1,"episode_number":1}}""",
                """{"ref_id":"e2","ref_type":"vod","vod":{"id":"e2","type":"vod","name":"Second","series_id":"s1","season_number":2,"episode_number":1}}""")
                .replaceFirst("{", """{"navigators":[{"name":"season_number","count":2,"entries":[{"name":"1","count":1},{"name":"2","count":1}]}],""")
            path.contains("/network.json") -> """{"networks":[{"network":"net1","name":"Net One"},{"network":"net2","name":"Net Two"}]}"""
            path.contains("/search") && path.contains("ref_types=series") -> hits(
                """{"ref_id":"s1","ref_type":"series","series":{"id":"s1","type":"series","name":"Gamma Show"}}""",
                """{"ref_id":"s2","ref_type":"series","series":{"id":"s2","type":"series","name":"Delta Show"}}""")
            path.contains("/search") -> hits(vod("m1", "Alpha Movie"), vod("m2", "Beta Movie")).replaceFirst("{",
                """{"navigators":[{"name":"provider_networks","count":2,"entries":[{"name":"net1","count":1},{"name":"net2","count":1}]}],""")
            // The network's row: an episode airing now, and a movie.
            path.contains("tile-list-v2/featured-network-screen") -> """{"tiles":[{"id":"row1","tile_name":"On Net","tile_query":"","tile_items":[""" +
                tile("n1", "Alpha Episode").replace("\"ref_type\":\"vod\"", "\"ref_type\":\"program\",\"start_time\":${System.currentTimeMillis() / 1000 - 600},\"end_time\":${System.currentTimeMillis() / 1000 + 3000}") +
                """,${tile("n2", "Beta Movie")}]}]}"""
            else -> null
        }
    }
    private val backEnd = TvBackEnd(answer)

    private var signedIn: SignedInTv? = null

    @After
    fun stop() {
        // The user leaves the app: a live player stops (and with it the pending save of the last channel).
        signedIn?.shellController?.pause()?.stop()
        backEnd.stop()
        signedIn?.stop()
        VidManager.getInstance().reset()
    }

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
    fun pcdDeepLinkShowsTheCarouselsOfItsSourceConfig() {
        // A stored sign-in: the screens request carries the account's token.
        val token = Token().apply { accessToken = "tv-stored"; refreshToken = "tv-refresh"; expiresIn = 3600 }
        AppManager.getDependencyProvider().getAuthController()
            .saveAuthenticationInfo(AuthenticationInfo.create(token, null, 0), TimeUtils.currentTimeSecs())
        val tv = backEnd.startTv()
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.values["pcd_test_screen"] =
            JSONObject("""{"default":{"screenName":"sports","screenConfig":"sports_config"}}""")
        // No alert is pending, so the link is routed.
        PendingAlertState.dialogShowing = false
        tv.deepLinkHandler!!.handleDeepLink(Uri.parse("https://localhost/action/@/navigate/pcd?config=pcd_test_screen"), tv.requireContext(), false)
        idle()
        val pcd = tv.fragmentNavigator.currentFragment as PCDTVFragment
        assertEquals("pcd_test_screen", pcd.requireArguments().getString("source_config"))
        JobTestSupport.waitUntil { backEnd.paths.any { it.contains("/aggregator/v1/screens/") && it.contains("/sports.json") } }
        waitForTexts(tv, "Alpha Match", "Beta Match")
        assertEquals(View.GONE, pcd.requireView().findViewById<View>(R.id.no_results)!!.visibility)
    }

    @Test
    fun movieNetworksLinkListsTheNetworksWithoutTheEmptyState() {
        val tv = backEnd.startTv()
        PendingAlertState.dialogShowing = false
        tv.deepLinkHandler!!.handleDeepLink(Uri.parse("https://localhost/action/@/navigate/networks/movies"), tv.requireContext(), false)
        idle()
        val seeAll = tv.fragmentNavigator.currentFragment as SeeAllFragment
        waitForTexts(tv, "Net One", "Net Two")
        assertEquals(View.GONE, seeAll.noResultsView.visibility)
    }

    @Test
    fun showsListTheSeriesWithoutTheEmptyState() {
        val tv = backEnd.startTv()
        val shows = push(tv, TvBaseFragment.createForCategory("tv_all")) as ShowBrowseFragment
        waitForTexts(tv, "Gamma Show", "Delta Show")
        assertEquals(View.GONE, shows.noResultsView.visibility)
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
    fun okOnANetworkOpensItsPageWithItsRow() {
        val app = SignedInTv { request ->
            // The start's lineup (a channel search) is left to its own answer.
            request.path!!.takeUnless { it.contains("ref_types=channel") }?.let(answer)?.let { MockResponse().setBody(it) }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        signedIn = app
        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view)
        // The empty lineup's alert closed, the movie networks link lists the networks; OK on the first opens its page.
        app.closeStartAlert()
        app.openLink("https://localhost/action/@/navigate/networks/movies")
        app.await("networks listed") { app.tv.fragmentNavigator.currentFragment is SeeAllFragment && shown().containsAll(listOf("Net One", "Net Two")) }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("network page") { app.tv.fragmentNavigator.currentFragment is NetworkBrowseFragment }
        app.await("network row") { "Alpha Episode" in shown() }
        assertTrue(app.paths.any { it.contains("networks=net1") })
        // Out of home the operator's VOD does not play, so the row leaves the movie out.
        assertTrue(shown().toString(), "Beta Movie" !in shown())
    }

    @Test
    fun movieTileOpensMovieDetails() {
        val movie = ContentData().apply { dataType = ContentData.Type.VOD; contentKind = ContentData.ContentType.MOVIE; contentId = "m1"; refType = "vod" }
        val tv = backEnd.startTv()
        tv.fragmentNavigator.pushContent(movie, null)
        idle()
        assertTrue(tv.fragmentNavigator.currentFragment is MovieDetailsFragment)
        JobTestSupport.waitUntil { backEnd.paths.any { it.contains("inventories.json?inventory_ids=m1") } }
        waitForTexts(tv, "Alpha Movie", "A film")
        // Its related row lists the two related titles.
        waitForTexts(tv, "Related One", "Related Two")
    }

    @Test
    fun aNewsClipsRelatedSearchAsksForClipsOfAnyCategory() {
        val clip = ContentData().apply { dataType = ContentData.Type.VOD; contentKind = ContentData.ContentType.CLIP; contentId = "c9"; refType = "vod" }
        val tv = backEnd.startTv()
        tv.fragmentNavigator.pushContent(clip, null)
        idle()
        waitForTexts(tv, "Harbour Clip", "A clip")
        JobTestSupport.waitUntil { backEnd.paths.any { it.contains("em_format_ssi") } }
        val related = backEnd.paths.filter { it.contains("em_format_ssi") }
        assertTrue(related.toString(), related.none { it.contains("category=music") })
    }

    @Test
    fun seriesTileOpensSeriesDetailsWithItsInfo() {
        val series = ContentData().apply { dataType = ContentData.Type.SERIES; contentId = "s1"; refType = "series"; title = "Gamma Show" }
        val tv = backEnd.startTv()
        tv.fragmentNavigator.pushContent(series, null)
        idle()
        assertTrue(tv.fragmentNavigator.currentFragment is SeriesEpisodeDetailsFragment)
        waitForTexts(tv, "Series info", "Gamma Show", "A show")
        // The related titles show in their row (the episodes, sold in an offer, show to a viewer who bought it).
        waitForTexts(tv, "Related One", "Related Two")
    }

    @Test
    fun aSeriesTheBackEndDoesNotFindShowsItsErrorInsteadOfRows() {
        val series = ContentData().apply { dataType = ContentData.Type.SERIES; contentId = "s404"; refType = "series" }
        val tv = backEnd.startTv()
        // No alert of an earlier screen is pending, so the page's error alert is shown.
        PendingAlertState.dialogShowing = false
        tv.fragmentNavigator.pushContent(series, null)
        JobTestSupport.waitUntil { backEnd.paths.any { it.contains("series_ids=s404") } }
        // The load's error ends the page with its alert (server not available, try again), before any series row is bound.
        JobTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = TvBackEnd.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(alert.toString(), "Server not available" in alert && "Try again" in alert)
        assertTrue(tv.fragmentNavigator.currentFragment is SeriesEpisodeDetailsFragment)
        assertTrue(TvBackEnd.texts(tv.fragmentNavigator.currentFragment!!.view).none { it == "Series info" })
    }

    @Test
    fun livePlaybackLayerRunsBehindTheMenus() {
        val tv = startTv()
        assertTrue(tv.childFragmentManager.findFragmentById(R.id.background_playback_fragment) is BackgroundPlaybackFragment)
        assertTrue(tv.backgroundPlaybackFragment.isResumed)
    }
    @Test
    @Config(shadows = [ShadowNativeMemoryChunk::class], instrumentedPackages = ["com.facebook.imagepipeline.memory"])
    fun signedInMenuShowsTheHeroAdsOfTheAdScreen() {
        fun ad(id: String, title: String) = """{"advertisement":{"line_item_id":"$id","main_title_text":"$title","custom_creative":"hero-$id",""" +
            """"rgb":"10,20,30","discard":"","display_dwell_time":5,"call_to_action":"more_info"}}"""
        // The operator turns HPT on and names its ad screen, asked with ad details; the screen holds one ad carousel.
        val app = SignedInTv(""","enable_hpt":true,"use_pcd_screen_api":true,"default_hpt_ad_refresh_interval_sec":600,""" +
            """"pcd_ad_screen":{"default":{"screenName":"hpt","screenConfig":"hpt_config"}},""" +
            """"pcd_screen_configuration":{"hpt_config":{"include_ad_details":true}}""") { request ->
            val path = request.path!!
            when {
                path.contains("/aggregator/v1/screens/") && path.contains("/hpt.json") -> MockResponse().setBody(
                    """{"name":"hpt","pageCursor":"","carousels":[{"name":"Hero","path":"hpt:hero","cache_max_age":600,""" +
                    """"metadata":{"hasCarouselAds":"true","adRefreshRate":"300"},""" +
                    """"content":[${ad("L1", "Alpha Ad")},${ad("L2", "Beta Ad")},${ad("L3", "Gamma Ad")},""" +
                    // An ad without a line item id is not valid.
                    """{"advertisement":{"main_title_text":"Delta Ad","custom_creative":"hero-L4","rgb":"","discard":""}}]}]}""")
                // The third ad's hero image is not found (that ad is discarded), nor is any title image (titles show as text).
                path.contains("/thumbnail/") && (path.contains("hero-L3") || path.contains("width=720")) ->
                    MockResponse().setResponseCode(404)
                else -> null
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        signedIn = app
        app.await("ad screen asked with ad details") { app.paths.any { it.contains("/hpt.json") && it.contains("include_ad_details=true") } }
        val menu = app.tv.fragmentNavigator.currentFragment as MainMenuFragment
        // The carousel row above the menu shows the first ad, then the next page the second; the others are left out.
        app.await("hero ads shown") { pagerIn(menu.requireView())?.let { "Alpha Ad" in SignedInTv.boundTexts(it) } == true }
        val pager = pagerIn(menu.requireView())!!
        assertEquals(listOf("Alpha Ad", "Beta Ad"), menu.adDataModel!!.carouselRow!!.ads.map { it.title })
        pager.viewPager.setCurrentItem(1, false)
        app.await("second ad shown") { "Beta Ad" in SignedInTv.boundTexts(pagerIn(menu.requireView())!!) }
        // The shown ad's title, its button and the instruction show each on a spot of its own.
        val ad = generateSequence(app.shell.window.decorView.findFocus()) { it.parent as? View }.first { it.findViewById<View>(R.id.ad_title_text) != null }
        JobTestSupport.assertApart(ad.findViewById(R.id.ad_title_text)!!, ad.findViewById(R.id.ad_cta_button)!!, ad.findViewById(R.id.hpt_instruction_message)!!)
        // Their hero images came from the back end's thumbnails.
        assertTrue(app.paths.any { it.contains("/thumbnail/") && it.contains("hero-L1") })
        assertTrue(app.paths.any { it.contains("/thumbnail/") && it.contains("hero-L2") })
        // The invalid ad's image is not even asked for.
        assertTrue(app.paths.none { it.contains("hero-L4") })
    }

    @Test
    @Config(shadows = [ShadowNativeMemoryChunk::class], instrumentedPackages = ["com.facebook.imagepipeline.memory"])
    fun okOnAHeroAdsMoreInfoOpensItsSeriesPage() {
        fun ad(id: String, title: String) = """{"advertisement":{"line_item_id":"$id","main_title_text":"$title","custom_creative":"hero-$id",""" +
            """"rgb":"10,20,30","discard":"","display_dwell_time":5,"call_to_action":"more_info","series_metadata_root_id":"s1"}}"""
        // Two ads for the series s1, without a provider.
        val app = SignedInTv(""","enable_hpt":true,"use_pcd_screen_api":true,"default_hpt_ad_refresh_interval_sec":600,""" +
            """"pcd_ad_screen":{"default":{"screenName":"hpt","screenConfig":"hpt_config"}},""" +
            """"pcd_screen_configuration":{"hpt_config":{"include_ad_details":true}}""") { request ->
            val path = request.path!!
            when {
                path.contains("/aggregator/v1/screens/") && path.contains("/hpt.json") -> MockResponse().setBody(
                    """{"name":"hpt","pageCursor":"","carousels":[{"name":"Hero","path":"hpt:hero","cache_max_age":600,""" +
                    """"metadata":{"hasCarouselAds":"true","adRefreshRate":"300"},"content":[${ad("L1", "Alpha Ad")},${ad("L2", "Beta Ad")}]}]}""")
                // No title image is found (titles show as text), nor a series other than s1.
                path.contains("/thumbnail/") && path.contains("width=720") -> MockResponse().setResponseCode(404)
                path.contains("series_ids=") && !path.contains("series_ids=s1") -> MockResponse().setResponseCode(404)
                path.contains("series") -> answer(path)?.let { MockResponse().setBody(it) }
                else -> null
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        signedIn = app
        val menu = app.tv.fragmentNavigator.currentFragment as MainMenuFragment
        app.await("hero ads shown") { pagerIn(menu.requireView())?.let { "Alpha Ad" in SignedInTv.boundTexts(it) } == true }
        app.dpadTo("the ad's button", KeyEvent.KEYCODE_DPAD_UP) { it.id == R.id.ad_cta_button }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("series page") { app.tv.fragmentNavigator.currentFragment is SeriesEpisodeDetailsFragment }
        waitForTexts(app.tv, "Gamma Show", "A show")
    }

    /**
     * The operator's menu: Home, Movies and Sports tabs and one whose link goes nowhere (the menu leaves it out); a row
     * shows two cards, then a see-more card; the Sports tab opens a personalised screen.
     */
    private val menuConfig = ""","remote_screen_toggle_enabled":false,"enable_movies_screen":"{\"default\":true}","max_items_in_featured_row":2,""" +
        """"main_nav_supported_list_tv":{"default":[{"id":"featured","display_element":"label"},{"id":"movies","display_element":"label"},""" +
        """{"id":"spotlight","display_element":"label"},{"id":"broken","display_element":"label"}]},""" +
        """"main_nav_default_config_tv":{"default":{"featured":{"display_text_key":"nav_home","deeplink":"https://localhost/action/@/navigate/featuredhome"},""" +
        """"movies":{"display_text_key":"nav_movies","deeplink":"https://localhost/action/@/navigate/movies"},""" +
        """"spotlight":{"display_text_key":"nav_sports","deeplink":"https://localhost/action/@/navigate/pcd?config=sports_screen"},""" +
        """"broken":{"display_text_key":"nav_broken","deeplink":"https://localhost/action/@/navigate/nowhere"}}},""" +
        """"use_pcd_screen_api":true,"enable_play_vod_ooh":true,"is_playable_filter_enabled":false,"sports_screen":{"default":{"screenName":"sports","screenConfig":"sports_config"}}"""

    /**
     * Signs in on the TV up to its main menu, the back end answering [answer] (null: an empty object). The lineup is
     * empty, so the start's channel tune ends in its alert, which the viewer closes with BACK.
     */
    private fun signedInAtTheMenu(config: String = "", answer: (String) -> MockResponse?): SignedInTv {
        val app = SignedInTv(menuConfig + config) { request ->
            if (request.path!!.contains("/dictionary_")) MockResponse().setBody(
                """{"nav_home":"Home","nav_movies":"Movies","nav_sports":"Sports","nav_broken":"Broken","filter_ratings":"Ratings:",""" +
                    """"filter_ratings_all":"All","rating_family":"Family","rating_teen":"Teen","genre_drama":"Drama","genre_comedy":"Comedy"}""")
            else answer(request.path!!)
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        signedIn = app
        app.await("the start's alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        SignedInTv.remote(ShadowDialog.getLatestDialog().window!!, KeyEvent.KEYCODE_BACK)
        app.await("menu tabs") { "Sports" in TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment!!.view) }
        return app
    }

    private fun focusedTexts(app: SignedInTv) = TvBackEnd.texts(app.shell.window.decorView.findFocus())

    /** Waits until the screen on top shows all of [texts]. */
    private fun awaitTexts(app: SignedInTv, vararg texts: String) =
        app.await("shows ${texts.toList()}") { TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment!!.view).containsAll(texts.toList()) }

    @Test
    fun theRemoteMovesAlongTheMenuTabsAndOkOpensOne() {
        // Each test's start is a new app process, whose vending loads the account's purchases at sign-in.
        VendingManager.instance = null
        AppManagerTasks.initVendingManager(AppManager.instance)
        // The profile watched two movies of the offer it bought; a third recent is no longer in the catalogue.
        fun recent(id: String) = """{"recent_id":"r$id","ref_id":"$id","ref_type":"vod","duration":"5400","current_stream_position":"60","creation_time":1700000000}"""
        val app = signedInAtTheMenu { path ->
            when {
                path.contains("/recents") -> MockResponse().setBody("""{"recentlist_items":[${recent("m1")},${recent("m2")},${recent("m9")}]}""")
                path.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"live","sku_ids":["sku1"]}]}""")
                path.contains("/offers.json") -> MockResponse().setBody("""{"offers":[{"offer_id":"o1","name":"Movies","offer_type":"live","sku":["sku1"]}]}""")
                path.contains("inventories.json") -> MockResponse().setBody("""{"vods":[${listOf("m1" to "Alpha Movie", "m2" to "Beta Movie")
                    .filter { path.contains(it.first) }.joinToString(",") { """{"id":"${it.first}","type":"vod","name":"${it.second}","category":["movies"],"year":"1999","thumbnail_id":"t${it.first}","thumbnail_formats":["jpg"],"offers":[{"offer_id":"o1"}]}""" }}]}""")
                path.contains("/search") -> MockResponse().setBody(hits(vod("m1", "Alpha Movie"), vod("m2", "Beta Movie")))
                else -> null
            }
        }
        val menu = app.tv.fragmentNavigator.currentFragment as MainMenuFragment
        // The recently watched row below the tabs shows the two movies' cards, titled, with their year (job 42).
        app.await("recently watched cards") { SignedInTv.boundTexts(menu.requireView()).containsAll(listOf("Alpha Movie", "Beta Movie", "1999")) }
        assertTrue("Broken" !in TvBackEnd.texts(menu.view))
        assertEquals(listOf("Home"), focusedTexts(app))
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(listOf("Movies"), focusedTexts(app))
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(listOf("Sports"), focusedTexts(app))
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(listOf("Movies"), focusedTexts(app))
        // The rows stayed on the tabs' row.
        assertEquals(1, menu.rowsFragment!!.selectedRow)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("movies tab opens") { app.tv.fragmentNavigator.currentFragment is MovieBrowseFragment }
        awaitTexts(app, "Alpha Movie", "Beta Movie")
    }

    @Test
    fun aPersonalisedTabWhoseScreenFailsShowsTheFailOpenCarousel() {
        // The start asks for the fail-open backup once per app process; this test's start is a new one.
        LoadPcdBackupTask::class.java.getDeclaredField("backupLoaded").apply { isAccessible = true }.setBoolean(null, false)
        // The screen answers 500; the fail-open backup the start loaded holds the sports screen.
        val app = signedInAtTheMenu { path ->
            when {
                path.contains("/aggregator/v1/screens") -> MockResponse().setResponseCode(500)
                path.contains("/pcd_fail_open.json") -> MockResponse().setBody("""{"sports":{"name":"sports","pageCursor":"","carousels":[""" +
                    """{"name":"Top Sport","path":"pcd:top","metadata":{"showTitle":"true","template":"landscape_horizontal"},""" +
                    """"content":[{"vod":{"id":"v1","type":"vod","name":"Alpha Match"}},{"vod":{"id":"v2","type":"vod","name":"Beta Match"}}]}]}}""")
                else -> null
            }
        }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("sports screen opens") { app.tv.fragmentNavigator.currentFragment is PCDTVFragment }
        awaitTexts(app, "Alpha Match", "Beta Match")
        assertTrue(app.paths.toString(), app.paths.any { it.contains("/aggregator/v1/screens") && it.contains("/sports.json") })
        assertEquals(View.GONE, app.tv.fragmentNavigator.currentFragment!!.requireView().findViewById<View>(R.id.no_results)!!.visibility)
    }

    @Test
    fun aHomeRowsSeeMoreCardOpensAllItsItems() {
        // The first row lists its title and see-all among its template elements; the second lists none.
        fun row(id: String, name: String, elements: String, vararg items: String) = """{"id":"$id","tile_name":"$name","tile_query":"",""" +
            """"extended_metadata_attributes":[$elements],"tile_items":[${items.joinToString(",")}]}"""
        val app = signedInAtTheMenu { path ->
            if (path.contains("tile-list")) MockResponse().setBody("""{"tiles":[${row("row1", "Top Picks",
                """{"field_name":"template_elements","field_value":"title,call_to_action"}""",
                tile("m1", "Alpha Movie"), tile("m2", "Beta Movie"), tile("m3", "Gamma Movie"))},""" +
                "${row("row2", "Quiet Row", "", tile("m4", "Delta Movie"), tile("m5", "Epsilon Movie"))}]}")
            else answer(path)?.let { MockResponse().setBody(it) }
        }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("home opens") { app.tv.fragmentNavigator.currentFragment is HomeFragment }
        // The first row shows two cards, then the see-more card.
        awaitTexts(app, "Top Picks", "Alpha Movie", "Beta Movie", "Module see more", "Delta Movie")
        val home = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment!!.view)
        assertTrue(home.toString(), "Gamma Movie" !in home && "Quiet Row" !in home)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("see all opens") { app.tv.fragmentNavigator.currentFragment is SeeAllFragment }
        awaitTexts(app, "Alpha Movie", "Beta Movie", "Gamma Movie")
        // OK on a card opens its info panel, inside the window and apart from the card.
        val card = app.shell.window.decorView.findFocus()!!
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        awaitTexts(app, "Play", "Series info")
        assertPanelInWindowApartFrom(card, app)
    }

    @Test
    fun aHomeRowShowsAClipTileThatHasNoCategory() {
        // A vod clip tile carries no category list, as the aggregator may send it.
        val clip = tile("c1", "Alpha Clip").replace("\"ref_type\":\"vod\"", "\"ref_type\":\"vod\",\"em_format\":\"clip\"")
        val app = signedInAtTheMenu { path ->
            if (path.contains("tile-list")) MockResponse().setBody("""{"tiles":[{"id":"row1","tile_name":"Top Picks","tile_query":"",""" +
                """"extended_metadata_attributes":[],"tile_items":[$clip,${tile("m1", "Alpha Movie")}]}]}""")
            else answer(path)?.let { MockResponse().setBody(it) }
        }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("home opens") { app.tv.fragmentNavigator.currentFragment is HomeFragment }
        awaitTexts(app, "Alpha Clip", "Alpha Movie")
    }

    /** The info panel holding the focus lies, with its focused button, inside the window and apart from [card]. */
    private fun assertPanelInWindowApartFrom(card: View, app: SignedInTv) {
        val focus = app.shell.window.decorView.findFocus()!!
        val panel = generateSequence(focus) { it.parent as? View }.first { it.id == R.id.info_row_container }
        JobTestSupport.assertInWindow(panel, focus)
        JobTestSupport.assertApart(card, panel)
    }

    @Test
    fun backFromAMoviePageOrASeriesPageLandsOnItsTabWithItsCards() {
        // The related titles' recommendation answers an error (a harmless slip): the pages show without their row.
        val app = signedInAtTheMenu { path ->
            when {
                path.contains("/content/recommendation.json") -> MockResponse().setResponseCode(500)
                path.contains("ref_types=channel") -> null
                // The Movies tab: two movies, as the search answers them.
                path.contains("/search") && path.contains("ref_types=vod") -> MockResponse().setBody(hits(*listOf("m1" to "Alpha Movie", "m2" to "Beta Movie")
                    .map { (id, name) -> """{"ref_id":"$id","ref_type":"vod","vod":{"id":"$id","type":"vod","name":"$name","category":["movies"]}}""" }.toTypedArray()))
                else -> answer(path)?.let { MockResponse().setBody(it) }
            }
        }
        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view)
        // The remote's movies key opens the Movies tab, its shows key the Shows tab; OK on the first card opens its info
        // panel, whose button opens the title's page; BACK from the page lands on the tab, which shows its cards again.
        class Tab(val key: Int, val screen: Class<*>, val cards: List<String>, val button: String, val page: List<String>)
        for (tab in listOf(
            Tab(KeyEvent.KEYCODE_F2, MovieBrowseFragment::class.java, listOf("Alpha Movie", "Beta Movie"), "Full details", listOf("Alpha Movie", "A film")),
            Tab(KeyEvent.KEYCODE_F1, ShowBrowseFragment::class.java, listOf("Gamma Show", "Delta Show"), "View all episodes", listOf("Gamma Show", "A show")))) {
            fun onTab() = tab.screen.isInstance(app.tv.fragmentNavigator.currentFragment)
            SignedInTv.remote(app.shell.window, tab.key)
            app.await("${tab.screen.simpleName} lists its cards") { onTab() && shown().containsAll(tab.cards) }
            val card = app.shell.window.decorView.findFocus()!!
            SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
            app.await("info panel") { tab.button in shown() }
            // The panel's title, texts and buttons show each on a spot of its own; from Play (the movie's), one RIGHT
            // reaches the button beside it.
            val panel = generateSequence(app.shell.window.decorView.findFocus()) { it.parent as? View }.first { it.findViewById<View>(R.id.info_module_title) != null }
            JobTestSupport.assertApart(*TvBackEnd.textViews(panel).toTypedArray())
            // The panel, with its focused button, lies inside the window, apart from the card that opened it.
            assertPanelInWindowApartFrom(card, app)
            if (tab.button !in focusedTexts(app)) SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals(listOf(tab.button), focusedTexts(app))
            SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
            app.await("page of ${tab.cards[0]}") { !onTab() && shown().containsAll(tab.page) }
            SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_BACK)
            app.await("back on ${tab.screen.simpleName} with its cards") { onTab() && shown().containsAll(tab.cards) }
            // More BACKs (the first closes the panel the card reopened) return to the menu.
            repeat(3) { if (app.tv.fragmentNavigator.currentFragment !is MainMenuFragment) SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_BACK) }
            app.await("back at the menu") { app.tv.fragmentNavigator.currentFragment is MainMenuFragment }
        }
    }

    /**
     * Job 5 by remote: with the operator's filters, UP from the Movies tab's cards reaches the filter row's Ratings button,
     * before its genres; OK opens the picker, listing the configured ratings and "all". Picking Family narrows the tab to
     * its movies and the button names it once BACK closes the picker (a pick leaves the TV's picker open).
     */
    @Test
    fun theMoviesTabsRatingsButtonPicksARatingThatNarrowsItsMovies() {
        val app = signedInAtTheMenu(""","enable_filter_feature_shows_movies":true,"filter_genre_auto_select_delay_ms":0,""" +
            """"filter_config_movies":{"ratings":"config:movie_ratings","genres":"config:movie_genres"},"movie_genres":[""" +
            """{"dictionary_key":"genre_drama","search_value":"drama"},{"dictionary_key":"genre_comedy","search_value":"comedy"}],""" +
            """"movie_ratings":[{"dictionary_key":"rating_family","search_value":"G"},{"dictionary_key":"rating_teen","search_value":"PG-13"}]""") { path ->
            if (path.contains("child_protection_rating=G")) MockResponse().setBody(hits(vod("m5", "Family One"), vod("m6", "Family Two")))
            else if (path.contains("child_protection_rating=PG-13")) MockResponse().setBody(hits())
            else answer(path)?.let { MockResponse().setBody(it) }
        }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_F2)
        awaitTexts(app, "Alpha Movie", "Beta Movie", "Ratings: All", "Drama", "Comedy")
        app.dpadTo("the Ratings button", KeyEvent.KEYCODE_DPAD_UP) { it.id == R.id.rating_filter }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        val picker = ShadowDialog.getLatestDialog()
        app.await("the rating picker") { picker?.findViewById<View>(R.id.filter_list)?.isShown == true }
        assertEquals(listOf("Family", "Teen", "All"), SignedInTv.boundTexts(picker.requireViewById(R.id.filter_list)))
        SignedInTv.pressOn(picker.window!!, TvBackEnd.textViews(picker.requireViewById(R.id.filter_list)).first { it.text.toString() == "Family" })
        SignedInTv.remote(picker.window!!, KeyEvent.KEYCODE_BACK)
        awaitTexts(app, "Family One", "Family Two", "Ratings: Family", "Drama", "Comedy")
        assertTrue(TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment!!.view).none { it == "Alpha Movie" })
        // Teen matches nothing: the empty state shows; All brings the movies back without it.
        app.dpadTo("the Ratings button", KeyEvent.KEYCODE_DPAD_UP) { it.id == R.id.rating_filter }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        val again = ShadowDialog.getLatestDialog()
        app.await("the rating picker again") { again !== picker && again.isShowing }
        fun pick(rating: String) = SignedInTv.pressOn(again.window!!,
            TvBackEnd.textViews(again.requireViewById(R.id.filter_list)).first { it.text.toString() == rating })
        pick("Teen")
        awaitTexts(app, "Empty content state.")
        pick("All")
        awaitTexts(app, "Alpha Movie", "Beta Movie", "Ratings: All")
        assertTrue(TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment!!.view).none { it == "Empty content state." })
    }

    private fun pagerIn(view: View): HPTViewPager? =
        if (view is HPTViewPager) view
        else if (view is android.view.ViewGroup) (0 until view.childCount).firstNotNullOfOrNull { pagerIn(view.getChildAt(it)) }
        else null

    /**
     * Job 42: the operator's config sends no is_playable_filter_enabled (the bundled default applies); signed in, with
     * live TV playing channel One, the main menu's recently watched row shows the profile's movies all the same.
     */
    @Test
    fun withoutThePlayableFilterKeyTheRecentlyWatchedRowShowsItsMovies() {
        VendingManager.instance = null
        AppManagerTasks.initVendingManager(AppManager.instance)
        fun recent(id: String) = """{"recent_id":"r$id","ref_id":"$id","ref_type":"vod","duration":"5400","current_stream_position":"60","creation_time":1700000000}"""
        val app = SignedInTv(menuConfig.replace(""""is_playable_filter_enabled":false,""", "") + SignedInTv.PLAY_CONFIG + ""","mediaclass_transport_map":{"vod":"DASH"}""") { request ->
            val path = request.path!!
            when {
                path.contains("/dictionary_") -> MockResponse().setBody("""{"nav_home":"Home","nav_movies":"Movies","nav_sports":"Sports","nav_broken":"Broken"}""")
                // A slip: the third recent is no longer in the catalogue.
                path.contains("/recents") -> MockResponse().setBody("""{"recentlist_items":[${recent("m1")},${recent("m2")},${recent("m3")},${recent("m9")}]}""")
                // Gamma Movie (m3) has no image.
                path.contains("inventories.json") -> MockResponse().setBody("""{"vods":[${listOf("m1" to "Alpha Movie", "m2" to "Beta Movie", "m3" to "Gamma Movie")
                    .filter { path.contains(it.first) }.joinToString(",") { """{"id":"${it.first}","type":"vod","name":"${it.second}","category":["movies"],"thumbnail_id":"t${it.first}","thumbnail_formats":["jpg"],"media_id":"m-${it.first}","media_class":"vod","offers":[{"offer_id":"o1"}]}""" }}]}"""
                    .replace(""""thumbnail_id":"tm3",""", ""))
                path.contains("/vod/") && path.contains("/url_template_v2.json") -> MockResponse().setBody("""{"template":"${request.requestUrl!!.resolve("/hls/")}{MID}.m3u8"}""")
                else -> SignedInTv.liveTv(request)
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        signedIn = app
        // Live TV starts on channel One and the menu hides over it; MENU brings it back.
        app.await("menus hide over live TV") { app.tv.fragmentNavigator.currentFragment!!.isHidden }
        app.press(KeyEvent.KEYCODE_MENU)
        app.await("menu tabs") { "Sports" in TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment!!.view) }
        val menu = app.tv.fragmentNavigator.currentFragment as MainMenuFragment
        app.await("recently watched cards") { SignedInTv.boundTexts(menu.requireView()).containsAll(listOf("Alpha Movie", "Beta Movie", "Gamma Movie")) }
        // OK on the card of Gamma Movie, which has no image, plays it.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_DOWN)
        app.dpadTo("Gamma Movie's card", KeyEvent.KEYCODE_DPAD_RIGHT) { "Gamma Movie" in TvBackEnd.texts(it) }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("Gamma Movie plays") { app.sent.any { (path, body) -> path.contains("/stream_sessions/") && body.contains("m3") } }
    }
}
