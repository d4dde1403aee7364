package com.symerex.client.connect.tv.playback

import android.content.Intent
import android.net.Uri
import app.tv.browse2.ContentDataItem
import app.tv.browse2.ContentDataRow
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.TvBackEnd.Companion.texts
import com.symerex.client.connect.tv.TvSignIn
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 10: a play link for a title that two on-demand assets carry opens the play options overlay, which lists both
 * (the account has bought neither, so both need a subscription).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class PlaybackOptionsJobTest {

    private fun asset(id: String, expires: Long) =
        """{"asset":{"vod":{"id":"$id","type":"vod","name":"Delta Film","category":["Movies"],"expires":$expires,"offers":[{"offer_id":"o-$id"}]}}}"""

    /** The shared title sr1: two assets and one member that is neither a program nor an asset. */
    private val backEnd = TvSignIn { request ->
        if (request.path!!.contains("/shared_ref/details.json")) MockResponse().setBody(
            """{"shared_refs":[{"id":"sr1","name":"Delta Film","category":["Movies"],"assets":[${asset("v1", 1893456000)},{"asset":{}},${asset("v2", 1924992000)}]}]}""")
        else null
    }

    @After
    fun stop() = backEnd.stop()

    @Test
    fun aPlayLinkWithTwoSourcesListsBothInThePlayOptions() {
        val tv = backEnd.start(intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/action/@/play/shared_ref/sr1")))
        // The sign-in screen closes and the shell, resumed, follows its launch link.
        backEnd.shell.pause().resume()

        JobTestSupport.waitUntil {
            (tv.fragmentNavigator.currentFragment as? PlaybackOptionsOverlayFragment)?.rowFragment?.rowsAdapter?.size() == 2
        }
        val overlay = tv.fragmentNavigator.currentFragment as PlaybackOptionsOverlayFragment
        val rows = overlay.rowFragment.rowsAdapter
        // The member that is neither a program nor an asset is left out.
        assertEquals(listOf("v1", "v2"), (0 until rows.size()).map {
            (rows.get(it) as? ContentDataRow)?.contentData?.contentId ?: (rows.get(it) as ContentDataItem).contentData.contentId })
        JobTestSupport.waitUntil { texts(overlay.view).count { it == "Play option VOD" } == 2 }
        val shown = texts(overlay.view)
        assertTrue(shown.toString(), shown.any { it.startsWith("Expiration date:") && it.contains("30") })
        assertTrue(shown.toString(), shown.any { it.startsWith("Expiration date:") && it.contains("31") })
    }
}
