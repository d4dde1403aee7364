package com.symerex.client.connect.mobile.playback

import android.content.Intent
import android.net.Uri
import app.deeplink.DeepLinkUrls
import app.resources.VidManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.rest.data.VideoOnDemandData
import okhttp3.mockwebserver.MockWebServer
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Logger
import org.apache.log4j.spi.LoggingEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** Job 29 (so far): signed in from the app's start, a VOD played from its phone details page passes the flow's login check. */
@RunWith(RobolectricTestRunner::class)
class PlaybackJobTest {

    private val server = MockWebServer()
    private val paths = CopyOnWriteArrayList<String>()

    /** The chosen provider is kept in the app's preferences, which outlive a test. */
    @After
    fun stop() {
        JobTestSupport.endSignInWait()
        server.shutdown()
        VidManager.getInstance().reset()
    }

    @Test
    fun aVodPlayedFromItsDetailsPageAfterSignInPassesTheLoginCheck() {
        JobTestSupport.sellingVods(server, mapOf("vod-7" to "Vod 7", "vod-8" to "Vod 8"), paths)
        // The user signs in from the app's start; the operator's flags also turn the inline player on.
        assertEquals(paths.toString(), LoginStatus.LoggedIn,
            JobTestSupport.signIn(JobTestSupport.SIGN_IN_FLAGS.replace("}", ", \"enable_inline_player\": true}")))
        val content = ContentDataFactory.fromVod(VideoOnDemandData().apply {
            id = "vod-7"; name = "Vod 7"; type = "vod"; media_id = "m-vod-7"; media_class = "ott_vod"
            offers = listOf(OfferInfo().apply { offer_id = "o1" })
        })
        val details = Robolectric.buildActivity(MovieDetailsActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUrls.detailsPath(content, null, false)))).setup()
        val activity = details.get()

        val lines = CopyOnWriteArrayList<String>()
        Logger.getRootLogger().addAppender(object : AppenderSkeleton() {
            override fun append(event: LoggingEvent) { lines.add(event.renderedMessage) }
            override fun close() = Unit
            override fun requiresLayout() = false
        })

        // Play: the flow's first check finds the user signed in.
        MobileZaldaFen.resolvePlayback(activity, content, null, false)
        JobTestSupport.waitUntil { lines.any { it.contains("LoginPlaybackCheck completed successfully") } }
    }
}
