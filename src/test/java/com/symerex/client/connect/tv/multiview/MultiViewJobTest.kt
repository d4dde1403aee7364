package com.symerex.client.connect.tv.multiview

import app.resources.VidManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 12: signed in, the multiview link opens four tiles of the lineup's channels, each showing its airing program. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class MultiViewJobTest {

    private var app: SignedInTv? = null

    @After
    fun tearDown() {
        app?.stop()
        VidManager.getInstance().reset()
    }

    private val flags = """{"allow_anonymous_mode": false, "enable_multi_vid": true, "enable_background_vending": true}"""

    @Test
    fun theMultiviewLinkShowsTheChannelsProgramsInItsTiles() {
        val app = SignedInTv { request ->
            val path = request.path!!
            when {
                path.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"live","sku_ids":["s1"]}]}""")
                path.contains("/offers.json") -> MockResponse().setBody(
                    """{"offers":[{"offer_id":"o1","name":"Live","offer_type":"live","sku":["s1"]}]}""")
                // A harmless slip: the recents service fails, so the tiles fill from the lineup.
                path.contains("/recents.json") -> MockResponse().setResponseCode(500)
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(
                    SignedInTv.channel("c1", "One", 1), SignedInTv.channel("c2", "Two", 2)))
                path.contains("ref_types=program") -> MockResponse().setBody(TvBackEnd.hits(
                    SignedInTv.program("p1", "Morning News", "c1"), SignedInTv.program("p2", "Cooking Hour", "c2")))
                else -> null
            }
        }.signIn(flags)
        this.app = app

        app.openLink("https://localhost/action/@/navigate/multiview")
        app.await("multiview opens") { app.tv.fragmentNavigator.currentFragment is MultiViewFragment }
        val screen = app.tv.fragmentNavigator.currentFragment as MultiViewFragment

        app.await("tiles show programs " + SignedInTv.boundTexts(screen.requireView())) { listOf("Morning News", "Cooking Hour").all { it in SignedInTv.boundTexts(screen.requireView()) } }
        assertEquals(listOf("One", "Two"), screen.viewModel!!.channels.value!!.map { it.channel.name })
        assertTrue(app.paths.any { it.contains("/recents.json") })
    }
}
