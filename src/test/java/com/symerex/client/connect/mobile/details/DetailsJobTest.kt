package com.symerex.client.connect.mobile.details

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.deeplink.DeepLinkUrls
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.mobile.movies.MoviesFragment
import com.symerex.client.connect.mobile.playback.PlaybackBackEnd
import com.symerex.client.connect.mobile.shows.ShowsFragment
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.hpt.ShadowNativeMemoryChunk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Job 28: signed in, the user opens a network through the app's navigator, a series from the Shows tab and a movie
 * from the Movies tab; each details page shows its item (the network page asks for its logo), the series page its season's episodes and
 * recordings, the series and movie pages their related content under its title.
 */
@RunWith(RobolectricTestRunner::class)
class DetailsJobTest {

    private val networkTiles = """{"tiles": [{"id": "espn-row", "tile_name": "On ESPN", "tile_query": "",
        "extended_metadata_attributes": [{"field_name": "template_elements", "field_value": "title"}],
        "tile_items": [{"ref_id": "e1", "ref_type": "series", "name": "Match Day"},
                       {"ref_id": "e2", "ref_type": "series", "name": "Final Whistle"}]}]}"""

    private val recorded = (System.currentTimeMillis() / 1000 - 7200).let { start -> """{"recordings": {"recording": [{"id": "r9",
        "name": "Midnight Special", "category": ["series"], "channel_id": "c1", "program_id": "p9", "series_id": "s1", "shared_ref_id": "sr9",
        "recording_status": "completed", "start_time": $start, "end_time": ${start + 1800}, "recording_start_time": $start,
        "recording_end_time": ${start + 1800}}]}, "series_recordings": {"series_recording": []}}""" }

    /** The first episode's description, of about 500 characters: more than a phone's info row gives it. */
    private val pilotAbout = (1..9).joinToString(" ") { "Night $it: the keeper climbs the stair and lights the lamp." }

    /** The profile's unfinished recents; none unless a test sets them. */
    private var recents = """{"recentlist_items": []}"""

    private val longDescription = "A lighthouse keeper on a salt-white coast finds a ship's log washed up in a storm and follows its " +
        "pages from harbor to harbor, meeting the sailors, smugglers and cooks who wrote in it. Each port holds a clue to the ship's " +
        "last voyage and to the keeper's own missing brother, who signed the final page. Winter closes the sea roads one by one, the " +
        "harbor master wants the log for himself, and a fisherman's daughter who reads the old charts better than anyone becomes the " +
        "keeper's only guide as the last clue points out past the reefs."

    /** Harbor Lights' description; a test may make it long. */
    private var harborLights = "Lights on the harbor"

    private val backEnd = PhoneBackEnd(linkedMapOf(
        "/recents.json" to { path: String -> if (path.contains("completed=false")) recents else """{"recentlist_items": []}""" },
        // The network's logo image, a one-pixel PNG.
        "espn-logo" to MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="))),
        "/network.json" to """{"networks": [{"network": "espn", "name": "ESPN", "images": [{"id": "espn-logo", "formats": ["png"], "name": "logo"}]}]}""",
        "/tile-list" to networkTiles,
        "series_ids=s0" to { _: String -> """{"inventories": [{"id": "s0", "type": "series", "name": "Harbor Lights",
            "description": "$harborLights", "latest_duration": 1800}]}""" },
        // The series' season facet and its episodes (sold in o1; a third, in an offer the account lacks, is not listed).
        "series_id=s0" to """{"total": 3, "navigators": [{"name": "season_number", "count": 3, "entries": [{"name": "1", "count": 3}]}],
            "hits": [${episode("s0", "v1", "Pilot Light", 1, "o1", pilotAbout)}, ${episode("s0", "v2", "Low Tide", 2, "o1", "Out with the tide")},
            ${episode("s0", "v3", "Locked Pier", 3, "o9")}]}""",
        // A slip: a series that gives no latest episode duration, and whose episodes carry no season facet.
        "series_ids=s1" to """{"inventories": [{"id": "s1", "type": "series", "name": "Night Shift", "description": "Nurses after dark"}]}""",
        // Its episodes: two on demand, then one airing in two days, which can't play yet.
        "series_id=s1" to """{"total": 3, "hits": [${episode("s1", "v4", "Graveyard Hours", 1, "o1")}, ${episode("s1", "v5", "Dawn Rounds", 2, "o1")},
            {"result": {"ref_id": "p6", "ref_type": "program", "program": {"id": "p6", "type": "program", "name": "Dusk Rounds", "series_id": "s1",
            "season_number": 1, "episode_number": 3, "channel_id": "c1", "start_time": ${System.currentTimeMillis() / 1000 + 2 * 86400},
            "end_time": ${System.currentTimeMillis() / 1000 + 2 * 86400 + 1800}}}}]}""",
        // The latest episode's record, which its play reads, and its stream session.
        "inventory_ids=v5" to """{"vods": [{"id": "v5", "name": "Dawn Rounds", "type": "vod", "series_id": "s1", "media_id": "m-v5",
            "media_class": "vod", "sku_ids": ["s1"], "offers": [{"offer_id": "o1"}]}]}""",
        "inventory_ids=v2" to """{"vods": [{"id": "v2", "name": "Low Tide", "type": "vod", "series_id": "s0", "media_id": "m-v2",
            "media_class": "vod", "sku_ids": ["s1"], "offers": [{"offer_id": "o1"}]}]}""",
        "/stream_sessions/" to """{"keep_alive_time": 120}""",
        // The account's two profiles, of which a play asks the user to pick one.
        "/profiles.json" to """{"profiles": [{"profile_id": "p1", "account_id": "acct-7", "first_name": "Ada", "user_nick_name": "Ada",
            "is_admin_profile": "true", "eula_accepted": "true"}, {"profile_id": "p2", "account_id": "acct-7", "first_name": "Ben",
            "user_nick_name": "Ben", "is_admin_profile": "false"}], "profile_stat": {"max": 5, "registered": 2}}""",
        "/purchases.json" to """{"purchase_infos": [{"offer_id": "o1", "status": "ACTIVE", "offer_type": "vod", "sku_ids": ["s1"]}]}""",
        // The account recorded an episode of the series without seasons: its shared reference has no season either.
        "/all.json" to recorded,
        "shared_ref_ids=sr9" to """{"shared_refs": [{"id": "sr9", "name": "Midnight Special", "series_id": "s1", "category": ["series"],
            "assets": [{"asset": {"program": {"id": "p9", "name": "Midnight Special", "channel_id": "c1"}}}]}]}""",
        // The movie's related content: two series.
        "/content/recommendation.json" to """{"total": 2, "hits": [{"ref_id": "r1", "ref_type": "series"}, {"ref_id": "r2", "ref_type": "series"}]}""",
        "series_ids=r1" to """{"inventories": [{"id": "r1", "type": "series", "name": "Related One"}, {"id": "r2", "type": "series", "name": "Related Two"}]}""",
        "/offers.json" to """{"offers": [{"offer_id": "o1", "name": "Shows", "offer_type": "vod", "sku": ["s1"]}]}""",
        // A slip: the guide's channel list, which the main screen asks for, fails; the pages show their items all the same.
        "ref_types=channel" to MockResponse().setResponseCode(500),
        "ref_types=series" to PhoneBackEnd.seriesHits("Harbor Lights", "Night Shift"),
        "category=movies" to PhoneBackEnd.movieHits("Desert Run", "Blue Orchard", "Salt Harbor"),
        "shared_ref_ids=m0" to """{"shared_refs": [{"id": "m0", "name": "Desert Run", "description": "Sand and a long road",
            "category": ["movies"], "assets": [{"asset": {"vod": {"id": "v0", "type": "vod", "name": "Desert Run"}}}]}]}""",
        // A slip: a movie without a description.
        "shared_ref_ids=m1" to """{"shared_refs": [{"id": "m1", "name": "Blue Orchard",
            "category": ["movies"], "assets": [{"asset": {"vod": {"id": "v1", "type": "vod", "name": "Blue Orchard"}}}]}]}""",
        // A movie whose description runs past the lines its row gives it.
        "shared_ref_ids=m2" to """{"shared_refs": [{"id": "m2", "name": "Salt Harbor", "description": "$longDescription",
            "category": ["movies"], "assets": [{"asset": {"vod": {"id": "v7", "type": "vod", "name": "Salt Harbor"}}}]}]}"""),
        // The operator lets on-demand content play out of home (where the made-up account is), with its media policy.
        """"enable_play_vod_ooh": true, "media_policy": {}, "switchgroup_config_value_map": {},
        "mediaclass_transport_map": {"vod": "DASH"},""")

    private fun episode(series: String, id: String, name: String, number: Int, offer: String, about: String = "") = """{"result": {"ref_id": "$id", "ref_type": "vod",
        "vod": {"id": "$id", "type": "vod", "name": "$name", "series_id": "$series", "season_number": 1, "episode_number": $number, "description": "$about",
        "media_class": "ott_vod", "offers": [{"offer_id": "$offer"}]}}}"""

    @After
    fun tearDown() {
        // What a sign-out drops: the next case's start sets up the recordings on its own back end.
        RecordingManager.reset()
        ContentInfoOverlay.INSTANCE.reset()
        backEnd.endSignedIn()
    }

    @Test
    @Config(shadows = [ShadowNativeMemoryChunk::class], instrumentedPackages = ["com.facebook.imagepipeline.memory"])
    fun signedInTheUserOpensANetworkAndASeries() {
        val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        val root = { main.window.decorView }

        // A network the app's navigator opens (as a network tile does) shows its page with the network's rows.
        DeepLinkUrls.navigateToContent(main, ContentDataFactory.fromNetwork(NetworkData().apply { network = "espn"; name = "ESPN" }), null)
        val networkPage = JobTestSupport.awaitStarted(NetworkDetailsActivity::class.java)
        val network = networkPage.get()
        PhoneBackEnd.waitShown({ network.window.decorView }, "Match Day", "Final Whistle")
        // Its bar, the network's name and its rows each have a spot of their own.
        JobTestSupport.assertApart(network.findViewById(R.id.toolbar)!!, network.networkName, network.findViewById(R.id.featured_child_container)!!)
        // The network's logo view asks the back end for the network's logo image. (Robolectric leaves the drawable of a
        // view inflated before its window showed marked hidden, so the logo is told it is visible, as Android tells it when
        // the window shows; its stand-in bitmaps do not decode into Fresco's reused bitmaps, so the check ends at the request.)
        val logo = network.networkLogo as SimpleDraweeView
        PhoneBackEnd.waitUntilShown { logo.controller != null }
        logo.onVisibilityAggregated(true)
        PhoneBackEnd.waitUntilShown { backEnd.paths.any { it.contains("/thumbnail/") && it.contains("espn-logo") } }
        // Built anew by the system (a configuration change, such as turning the phone), the page shows its rows again.
        val turned = networkPage.recreate().get()
        PhoneBackEnd.waitShown({ turned.window.decorView }, "Match Day", "Final Whistle")

        // The Shows tab's first cell opens the series page with the series' title and description.
        main.tabLayout.getTabAt(2)!!.select()
        PhoneBackEnd.waitShown(root, "Harbor Lights", "Night Shift")
        PhoneBackEnd.tap(root(), "Harbor Lights")
        val seriesPage = JobTestSupport.awaitStarted(SeriesEpisodeDetailsActivity::class.java)
        val series = seriesPage.get()
        PhoneBackEnd.waitShown({ series.window.decorView }, "Harbor Lights", "Lights on the harbor")
        // The series' title, its genre and rating, its description and its record button each have a spot of their own.
        JobTestSupport.assertApart(series.findViewById(R.id.info_module_title)!!, series.findViewById(R.id.series_info_module_general_info)!!,
            series.findViewById(R.id.info_module_description)!!, series.findViewById(R.id.btn_record)!!)
        // Below the series (scrolled to), its season's episodes that the account may watch (a row may put the number first).
        PhoneBackEnd.waitUntilShown {
            (series.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(1, 0)
            listOf("Pilot Light", "Low Tide").all { title -> PhoneBackEnd.shownTexts(series.window.decorView).any { it.endsWith(title) } }
        }
        assertTrue(PhoneBackEnd.shownTexts(series.window.decorView).none { it.contains("Locked Pier") })
        // Tapping the second episode's row shows that episode on the page, and its Play plays it (v2's media).
        PhoneBackEnd.tap(series.window.decorView, PhoneBackEnd.shownTexts(series.window.decorView).first { it.endsWith("Low Tide") })
        PhoneBackEnd.waitUntilShown {
            series.recyclerView.scrollToPosition(0)
            series.findViewById<android.widget.TextView>(R.id.movie_title)?.text?.toString() == "Low Tide" &&
                series.findViewById<View>(R.id.btn_play)?.getGlobalVisibleRect(android.graphics.Rect()) == true
        }
        JobTestSupport.tap(series.findViewById(R.id.btn_play)!!)
        PlaybackBackEnd.pickProfile("Ada")
        val started = shadowOf(RuntimeEnvironment.getApplication())
        var link: Intent? = null
        JobTestSupport.waitUntil {
            link = link ?: started.nextStartedActivity?.takeIf { JobTestSupport.activityOf(it) == SeriesEpisodeDetailsActivity::class.java.name }
            link != null
        }
        seriesPage.newIntent(link)
        PhoneBackEnd.waitUntilShown { backEnd.sent.any { (path, body) -> path.contains("/stream_sessions/") && body.contains("\"ref_id\":\"m-v2\"") } }
        assertNull("no error alert", ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { PhoneBackEnd.shownTexts(it.window!!.decorView) })
        // Last (scrolled to), the related content under its "You might like" title.
        PhoneBackEnd.waitUntilShown {
            series.recyclerView.scrollToPosition(series.recyclerView.adapter!!.itemCount - 1)
            PhoneBackEnd.shownTexts(series.window.decorView).containsAll(listOf("You might like", "Related One", "Related Two"))
        }

        // The Shows tab's second cell: a series without seasons lists all its episodes (scrolled to) and the account's recording of it,
        // again without an alert.
        PhoneBackEnd.waitUntilShown { RecordingManager.getRecordingIdsBySeriesId("s1").isNotEmpty() }
        series.finish()
        // The user scrolls the Shows grid until its second cell shows whole, title and all.
        val shows = main.supportFragmentManager.fragments.filterIsInstance<ShowsFragment>().single().gridView
        shows.scrollListBy(shows.getChildAt(shows.childCount - 1).bottom - shows.height)
        PhoneBackEnd.tap(root(), "Night Shift")
        val unseasonedPage = JobTestSupport.awaitStarted(SeriesEpisodeDetailsActivity::class.java)
        val unseasoned = unseasonedPage.get()
        PhoneBackEnd.waitShown({ unseasoned.window.decorView }, "Night Shift", "Nurses after dark")
        PhoneBackEnd.waitUntilShown {
            (unseasoned.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(1, 0)
            listOf("Graveyard Hours", "Dawn Rounds", "Midnight Special").all { title ->
                PhoneBackEnd.shownTexts(unseasoned.window.decorView).any { it.endsWith(title) } }
        }
        assertNull("no error alert", ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { PhoneBackEnd.shownTexts(it.window!!.decorView) })
        // Scrolled back, its Play most recent plays the series' latest watchable episode (Dawn Rounds, v5, not the first,
        // Graveyard Hours, nor Dusk Rounds, still to air): the profile picked for the first play stands, the play link comes back to this page (single top, as Android brings it) and
        // the page opens the stream session of v5's media (m-v5).
        unseasoned.recyclerView.scrollToPosition(0)
        PhoneBackEnd.waitShown({ unseasoned.window.decorView }, "Night Shift", "Play most recent")
        JobTestSupport.tap(unseasoned.findViewById(R.id.btn_play)!!)
        link = null
        JobTestSupport.waitUntil {
            link = link ?: started.nextStartedActivity?.takeIf { JobTestSupport.activityOf(it) == SeriesEpisodeDetailsActivity::class.java.name }
            link != null
        }
        unseasonedPage.newIntent(link)
        PhoneBackEnd.waitUntilShown { backEnd.sent.any { (path, body) -> path.contains("/stream_sessions/") && body.contains("\"ref_id\":\"m-v5\"") } }
        unseasonedPage.pause().stop().destroy()

        // The Movies tab's first cell opens the movie page with the movie's title and description.
        main.tabLayout.getTabAt(3)!!.select()
        val movies = main.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().single()
        PhoneBackEnd.waitUntilShown { poster(movies.gridView, "Desert Run") != null && poster(movies.gridView, "Blue Orchard") != null }
        var cell: View? = poster(movies.gridView, "Desert Run")
        while (cell != null && !cell.hasOnClickListeners()) cell = cell.parent as? View
        JobTestSupport.tap(cell!!)
        val movie = JobTestSupport.awaitStarted(MovieDetailsActivity::class.java).get()
        // Its Play button reads Play.
        PhoneBackEnd.waitShown({ movie.window.decorView }, "Desert Run", "Sand and a long road", "Play")
        // Below the movie (scrolled to), its related content.
        PhoneBackEnd.waitUntilShown {
            movie.recyclerView.scrollToPosition(movie.recyclerView.adapter!!.itemCount - 1)
            PhoneBackEnd.shownTexts(movie.window.decorView).containsAll(listOf("You might like", "Related One", "Related Two"))
        }

        // The Movies tab's second cell: a movie without a description shows its title and no "null" text.
        movie.finish()
        cell = poster(movies.gridView, "Blue Orchard")
        while (cell != null && !cell.hasOnClickListeners()) cell = cell.parent as? View
        JobTestSupport.tap(cell!!)
        val undescribed = JobTestSupport.awaitStarted(MovieDetailsActivity::class.java).get()
        // Its page is drawn (its related content came after its header), and scrolled back to its header.
        PhoneBackEnd.waitUntilShown {
            undescribed.recyclerView.scrollToPosition(undescribed.recyclerView.adapter!!.itemCount - 1)
            PhoneBackEnd.shownTexts(undescribed.window.decorView).contains("Related One")
        }
        undescribed.recyclerView.scrollToPosition(0)
        PhoneBackEnd.waitShown({ undescribed.window.decorView }, "Blue Orchard")
        assertTrue(PhoneBackEnd.allTexts(undescribed.window.decorView).none { it.contains("null") })
    }

    @Test
    @Config(shadows = [ShadowNativeMemoryChunk::class], instrumentedPackages = ["com.facebook.imagepipeline.memory"])
    fun theSeriesPageOfASeriesWatchedPartwayOpensOnItsEpisodeToResume() {
        // The profile stopped Harbor Lights' second episode partway (and, later, a movie).
        recents = """{"recentlist_items": [{"recent_id": "r1", "ref_id": "v2", "ref_type": "vod", "series_id": "s0", "duration": "1800",
            "current_stream_position": "600", "creation_time": 200}, {"recent_id": "r2", "ref_id": "v0", "ref_type": "vod", "duration": "5400",
            "current_stream_position": "60", "creation_time": 300}]}"""
        val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        main.tabLayout.getTabAt(2)!!.select()
        PhoneBackEnd.waitShown({ main.window.decorView }, "Harbor Lights", "Night Shift")
        PhoneBackEnd.tap(main.window.decorView, "Harbor Lights")
        // The series' page opens on that episode.
        val page = JobTestSupport.awaitStarted(SeriesEpisodeDetailsActivity::class.java)
        PhoneBackEnd.waitUntilShown { page.get().findViewById<android.widget.TextView>(R.id.movie_title)?.text?.toString() == "Low Tide" }
        page.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [ShadowNativeMemoryChunk::class], instrumentedPackages = ["com.facebook.imagepipeline.memory"])
    // Text laid out as on a device (lines, ellipsis), which the legacy graphics mode does not do.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMovieWithALongDescriptionShowsSeeMoreWhichOpensTheWholeDescription() {
        val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        main.tabLayout.getTabAt(3)!!.select()
        val movies = main.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().single().gridView
        // A movie with a short description shows it whole, with no See more.
        PhoneBackEnd.waitUntilShown { poster(movies, "Desert Run") != null }
        var cell: View? = poster(movies, "Desert Run")
        while (cell != null && !cell.hasOnClickListeners()) cell = cell.parent as? View
        JobTestSupport.tap(cell!!)
        val short = JobTestSupport.awaitStarted(MovieDetailsActivity::class.java).get()
        PhoneBackEnd.waitShown({ short.window.decorView }, "Desert Run", "Sand and a long road")
        assertEquals(View.GONE, short.findViewById<View>(R.id.info_module_see_more)!!.visibility)

        // The user scrolls the grid until its third cell shows: its description is cut, ending in an ellipsis, and See
        // more shows on a spot of its own.
        short.finish()
        PhoneBackEnd.waitUntilShown { movies.scrollListBy(movies.height / 2); poster(movies, "Salt Harbor") != null }
        cell = poster(movies, "Salt Harbor")
        while (cell != null && !cell.hasOnClickListeners()) cell = cell.parent as? View
        JobTestSupport.tap(cell!!)
        val movie = JobTestSupport.awaitStarted(MovieDetailsActivity::class.java).get()
        PhoneBackEnd.waitShown({ movie.window.decorView }, "Salt Harbor", longDescription)
        val description = movie.findViewById<TextView>(R.id.info_module_description)!!
        assertTrue("the description ends in an ellipsis", description.layout.getEllipsisCount(description.lineCount - 1) > 0)
        PhoneBackEnd.waitShown({ movie.window.decorView }, "See more")
        JobTestSupport.assertApart(description, movie.findViewById(R.id.info_module_see_more)!!)
        // See more opens the content info overlay with the whole description; BACK closes it.
        PhoneBackEnd.tap(movie.window.decorView, "See more")
        PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.isShowing == true }
        val overlay = ShadowDialog.getLatestDialog()
        PhoneBackEnd.waitShown({ overlay.window!!.decorView }, "Salt Harbor", longDescription)
        overlay.window!!.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        overlay.window!!.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        PhoneBackEnd.waitUntilShown { !overlay.isShowing }
    }

    @Test
    @Config(shadows = [ShadowNativeMemoryChunk::class], instrumentedPackages = ["com.facebook.imagepipeline.memory"])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSeriesAndItsEpisodeWithLongDescriptionsShowSeeMoreWhichOpensTheWholeDescription() {
        harborLights = List(5) { "Lights on the harbor burn all night as the boats come home one by one, and the town waits up." }.joinToString(" ")
        val main = backEnd.startSignedIn("""{"allow_anonymous_mode": false, "enable_background_vending": true, "enable_recordings": true}""")
        main.tabLayout.getTabAt(2)!!.select()
        PhoneBackEnd.waitShown({ main.window.decorView }, "Harbor Lights", "Night Shift")
        PhoneBackEnd.tap(main.window.decorView, "Harbor Lights")
        val page = JobTestSupport.awaitStarted(SeriesEpisodeDetailsActivity::class.java).get()
        val root = { page.window.decorView }
        val seeMore = { page.findViewById<View>(R.id.info_module_see_more)!! }
        // The series' long description ends in an ellipsis, and "See more" shows on a spot of its own.
        PhoneBackEnd.waitShown(root, "Harbor Lights", harborLights, "See more")
        val description = page.findViewById<TextView>(R.id.info_module_description)!!
        assertTrue("cut with an ellipsis", description.layout.getEllipsisCount(description.lineCount - 1) > 0)
        JobTestSupport.assertApart(description, seeMore())
        // A tap on it opens the content info overlay with the whole description; BACK closes it.
        PhoneBackEnd.tap(root(), "See more")
        PhoneBackEnd.waitUntilShown { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { PhoneBackEnd.shownTexts(it.window!!.decorView).contains(harborLights) } == true }
        SignedInTv.remote(ShadowDialog.getLatestDialog().window!!, KeyEvent.KEYCODE_BACK)
        assertFalse("overlay closed", ShadowDialog.getLatestDialog().isShowing)
        // The user taps the episode's row below the series; the page (scrolled back) shows the episode and its description.
        fun open(title: String): TextView {
            PhoneBackEnd.waitUntilShown {
                (page.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(1, 0)
                PhoneBackEnd.shownTexts(root()).any { it.endsWith(title) }
            }
            PhoneBackEnd.tap(root(), PhoneBackEnd.shownTexts(root()).first { it.endsWith(title) })
            PhoneBackEnd.waitUntilShown { page.recyclerView.scrollToPosition(0); page.findViewById<TextView>(R.id.movie_title)?.text?.toString() == title }
            return page.findViewById(R.id.info_module_description)!!
        }
        // Pilot Light's long description is cut, ending in an ellipsis, and See more shows on a spot of its own.
        val cut = open("Pilot Light")
        PhoneBackEnd.waitShown(root, "See more")
        val shown = cut.layout.let { it.text.substring(0, it.getLineEnd(it.lineCount - 1)).trimEnd('\uFEFF') }
        assertTrue(shown, shown.endsWith("\u2026") && shown.length < pilotAbout.length)
        JobTestSupport.assertApart(cut, seeMore())
        // The user scrolls the page until See more shows; a tap on it opens the overlay with the whole description; BACK closes it.
        page.recyclerView.scrollBy(0, seeMore().bottom - page.recyclerView.height)
        PhoneBackEnd.tap(root(), "See more")
        val overlay = ShadowDialog.getLatestDialog()
        PhoneBackEnd.waitShown({ overlay.window!!.decorView }, pilotAbout)
        SignedInTv.remote(overlay.window!!, KeyEvent.KEYCODE_BACK)
        assertFalse(overlay.isShowing)
        // Low Tide's short description shows whole, and no See more.
        val whole = open("Low Tide")
        PhoneBackEnd.waitUntilShown { whole.isShown && whole.layout?.text?.toString() == "Out with the tide" && seeMore().visibility == View.GONE }
        // Night Shift's short description shows whole, with no "See more".
        page.finish()
        val shows = main.supportFragmentManager.fragments.filterIsInstance<ShowsFragment>().single().gridView
        shows.scrollListBy(shows.getChildAt(shows.childCount - 1).bottom - shows.height)
        PhoneBackEnd.tap(main.window.decorView, "Night Shift")
        val short = JobTestSupport.awaitStarted(SeriesEpisodeDetailsActivity::class.java).get()
        PhoneBackEnd.waitShown({ short.window.decorView }, "Night Shift", "Nurses after dark")
        assertEquals(View.GONE, short.findViewById<View>(R.id.info_module_see_more)!!.visibility)
    }

    /** The shown poster area under [root] that names [title] (a movie cell names its title there). */
    private fun poster(root: View, title: String): View? {
        if (root.id == R.id.cell_area_thumb && root.isShown && root.contentDescription?.toString() == title) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) poster(root.getChildAt(i), title)?.let { return it }
        return null
    }
}
