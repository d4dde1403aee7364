package com.symerex.client.connect.tv

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.presenters.DraweeCardView
import com.symerex.client.connect.tv.TvBackEnd.Companion.hits
import com.symerex.client.connect.tv.TvBackEnd.Companion.waitForTexts
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.details.series.SeriesEpisodeDetailsFragment
import tv.details.series.ShowBrowseFragment

/**
 * Job 7, signed in: OK on a series of the Shows tab opens its info panel, whose Play plays the series' latest episode and
 * whose View all episodes opens the series page; the page shows its seasons, the latest season's episodes that the
 * viewer's offer sells and the related series; an episode of an offer the account has not bought is left out; OK on an
 * episode opens its info panel with its description.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvSeriesDetailsJobTest {

    private var app: SignedInTv? = null

    @After
    fun tearDown() {
        app?.stop()
        VidManager.getInstance().reset()
    }

    private fun episode(id: String, name: String, season: Int, number: Int, offer: String = "o1") =
        """{"ref_id":"$id","ref_type":"vod","vod":{"id":"$id","type":"vod","name":"$name","series_id":"s1",""" +
            """"season_number":$season,"episode_number":$number,"description":"About $name","offers":[{"offer_id":"$offer"}]}}"""

    private val upcoming = (System.currentTimeMillis() / 1000 + 2 * 86400).let { start ->
        """{"ref_id":"p3","ref_type":"program","program":{"id":"p3","type":"program","name":"Third Airing","series_id":"s1",""" +
            """"season_number":2,"episode_number":2,"channel_id":"c1","start_time":$start,"end_time":${start + 1800}}}""" }

    @Test
    fun okOnAShowsSeriesOpensItsPageWithTheBoughtEpisodesAndAnEpisodesInfo() {
        // The operator lets its VOD play out of home, so an episode's panel offers Play.
        val app = SignedInTv(SignedInTv.PLAY_CONFIG + ""","mediaclass_transport_map":{"vod":"DASH"},"enable_play_vod_ooh":true""") { request ->
            val path = request.path!!
            val body = when {
                path.contains("/purchases.json") ->
                    """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"vod","sku_ids":["k1"]}]}"""
                path.contains("/offers.json") -> """{"offers":[{"offer_id":"o1","name":"Shows","offer_type":"vod","sku":["k1"]}]}"""
                path.contains("/vod/") && path.contains("/url_template_v2.json") -> """{"template":"${request.requestUrl!!.resolve("/hls/")}{MID}.m3u8"}"""
                path.contains("/stream_sessions/") -> """{"keep_alive_time":120}"""
                path.contains("/ondemand/inventories.json") && path.contains("e2") -> """{"vods":[{"id":"e2","name":"Second","type":"vod",""" +
                    """"series_id":"s1","media_id":"m-e2","media_class":"vod","sku_ids":["k1"],"offers":[{"offer_id":"o1"}]}]}"""
                path.contains("/content/recommendation.json") ->
                    """{"total":2,"hits":[{"ref_id":"r1","ref_type":"series"},{"ref_id":"r2","ref_type":"series"}]}"""
                path.contains("series_ids=r1") ->
                    """{"inventories":[{"id":"r1","type":"series","name":"Related One"},{"id":"r2","type":"series","name":"Related Two"}]}"""
                path.contains("series_ids=s1") ->
                    """{"inventories":[{"id":"s1","type":"series","name":"Gamma Show","description":"A show","latest_duration":1800}]}"""
                // Season 2 holds two bought episodes and one of an offer the account lacks.
                path.contains("series_id=s1") && path.contains("season_number=2") ->
                    hits(episode("e2", "Second", 2, 1), episode("e3", "Third", 2, 2), episode("e4", "Bonus", 2, 3, offer = "o9"))
                // The series' episodes: two on demand, then one airing in two days, which can't play yet.
                path.contains("series_id=s1") -> hits(episode("e1", "Pilot", 1, 1), episode("e2", "Second", 2, 1), upcoming).replaceFirst("{",
                    """{"navigators":[{"name":"season_number","count":2,"entries":[{"name":"1","count":1},{"name":"2","count":1}]}],""")
                // The Shows tab: two series, as the search answers them (no description, no series_id of their own).
                path.contains("/search") && path.contains("ref_types=series") -> hits(
                    """{"ref_id":"s1","ref_type":"series","series":{"id":"s1","type":"series","name":"Gamma Show"}}""",
                    """{"ref_id":"s2","ref_type":"series","series":{"id":"s2","type":"series","name":"Delta Show"}}""")
                else -> null
            }
            body?.let { MockResponse().setBody(it) }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        this.app = app

        fun shown() = TvBackEnd.texts(app.tv.fragmentNavigator.currentFragment?.view)
        // The remote's shows key opens the Shows tab; OK on its first series opens the series' info panel.
        app.closeStartAlert()
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_F1)
        app.await("shows listed") { app.tv.fragmentNavigator.currentFragment is ShowBrowseFragment && shown().containsAll(listOf("Gamma Show", "Delta Show")) }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("series info panel") { "View all episodes" in shown() }
        assertTrue(shown().toString(), "null" !in shown())
        // The panel offers Play: OK on it plays the series' latest watchable episode (Second, season 2, not the one still to
        // air), whose stream session opens.
        app.await("Play on the series panel") { "Play most recent" in shown() }
        SignedInTv.pressOn(app.shell.window, app.tv.fragmentNavigator.currentFragment!!.view!!.findViewById<View>(R.id.btn_play_series)!!)
        app.await("the latest episode's stream session") { app.sent.any { (path, body) -> path.contains("/stream_sessions/") && body.contains("e2") } }
        // Back on the Shows tab (its key), the panel's View all episodes, right of Play, opens the series page.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_F1)
        app.await("shows listed again") { app.tv.fragmentNavigator.currentFragment is ShowBrowseFragment && shown().containsAll(listOf("Gamma Show", "Delta Show")) }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("series info panel again") { "View all episodes" in shown() }
        app.dpadTo("View all episodes", KeyEvent.KEYCODE_DPAD_RIGHT) { "View all episodes" in TvBackEnd.texts(it) }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("series page") { app.tv.fragmentNavigator.currentFragment is SeriesEpisodeDetailsFragment }
        // The season row names both seasons, the latest first; the related row its two series.
        waitForTexts(app.tv, "Gamma Show", "Season full 2", "Season full 1", "Related One", "Related Two")
        val page = app.tv.fragmentNavigator.currentFragment as SeriesEpisodeDetailsFragment
        // The latest season's row holds its two bought episodes, not the one of the unbought offer; each card shows
        // its number and title.
        fun episodeCards(v: View): List<DraweeCardView> = when {
            v is DraweeCardView -> if (v.titleView != null) listOf(v) else emptyList()
            v is ViewGroup -> (0 until v.childCount).flatMap { episodeCards(v.getChildAt(it)) }
            else -> emptyList()
        }
        // A card shows its title while it holds focus, as the remote moves down from the header to the episodes row
        // and along it.
        JobTestSupport.waitUntil { episodeCards(page.view!!).size == 2 }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_DOWN)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_DOWN)
        waitForTexts(app.tv, "1. Second")
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        waitForTexts(app.tv, "2. Third")
        // The focused card's title shows below its image.
        val card = app.shell.window.decorView.findFocus() as DraweeCardView
        JobTestSupport.assertApart(card.mainImageView, card.titleView)
        val episodes = page.relatedRow!!.adapter
        assertEquals(listOf("Second", "Third"), (0 until episodes.size()).map { (episodes.get(it) as ContentData).title })
        // OK on the episode opens its info panel, which shows the episode's description; its texts and its Play and
        // Series info buttons show each on a spot of its own, and RIGHT moves from Play to Series info.
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        waitForTexts(app.tv, "About Third")
        val panel = panelOf(app)
        assertTrue(TvBackEnd.texts(panel).toString(), TvBackEnd.texts(panel).containsAll(listOf("S2 E2 - Third", "About Third", "Play", "Series info")))
        JobTestSupport.assertApart(*TvBackEnd.textViews(panel).toTypedArray())
        assertEquals(R.id.info_module_btnplay, app.shell.window.decorView.findFocus()?.id)
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.info_module_btnmoreinfo, app.shell.window.decorView.findFocus()?.id)
        // The panel, with its Play, lies inside the window, apart from the card that opened it.
        val box = generateSequence(panel) { it.parent as? View }.first { it.id == R.id.info_row_container }
        JobTestSupport.assertInWindow(box, panel.findViewById<View>(R.id.info_module_btnplay)!!)
        JobTestSupport.assertApart(card, box)
        // One BACK closes the panel, the focus back on Third's card, and the series is not asked for again; the next
        // BACK leaves the page for the Shows tab.
        val seriesAsked = app.paths.count { it.contains("series_ids=s1") }
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_BACK)
        app.await("the panel closed") { "About Third" !in shown() }
        assertEquals(listOf("2. Third"), TvBackEnd.texts(app.shell.window.decorView.findFocus()))
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_BACK)
        app.await("the Shows tab again") { app.tv.fragmentNavigator.currentFragment is ShowBrowseFragment }
        assertEquals(seriesAsked, app.paths.count { it.contains("series_ids=s1") })
    }

    /** The info panel holding the focus: the views around the focused button, its title among them. */
    private fun panelOf(app: SignedInTv): View =
        generateSequence(app.shell.window.decorView.findFocus()) { it.parent as? View }.first { it.findViewById<View>(R.id.info_module_title) != null }
}
