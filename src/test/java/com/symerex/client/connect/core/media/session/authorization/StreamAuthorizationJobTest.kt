package com.symerex.client.connect.core.media.session.authorization

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.deeplink.DeepLinkUrls
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.util.ClientConfig2
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.connect.mobile.playback.MobileZaldaFen
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.rest.data.VideoOnDemandData
import okhttp3.mockwebserver.MockWebServer
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Logger
import org.apache.log4j.spi.LoggingEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 40: a signed-in play from the phone runs the playback checks (login, subscription, parental), then
 * SessionPlaybackAuthorizer acquires the MOBI stream session and the player starts the engine; unpaid content is refused.
 */
@RunWith(RobolectricTestRunner::class)
class StreamAuthorizationJobTest {

    private val server = MockWebServer()
    private val paths = CopyOnWriteArrayList<String>()
    private val failures = CopyOnWriteArrayList<Throwable>()

    private val listener = object : MobileZaldaFen.ZaldaFenListener {
        override fun onSuccess() = Unit
        override fun onError(throwable: Throwable) { failures.add(throwable) }
    }

    @After
    fun stop() = server.shutdown()

    private fun vod(id: String, name: String) = ContentDataFactory.fromVod(VideoOnDemandData().apply {
        this.id = id; this.name = name; type = "vod"; media_id = "m-$id"; media_class = "ott_vod"; offers = listOf(OfferInfo().apply { offer_id = "o1" })
    })

    /** Signs in, opens the VOD's details page and asks to play [content] from it. */
    private fun play(content: ContentData): ActivityController<MovieDetailsActivity> {
        JobTestSupport.sellingVods(server, mapOf("vod-7" to "Vod 7", "vod-8" to "Vod 8"), paths)
        val vod = vod("vod-7", "Vod 7")
        val details = Robolectric.buildActivity(MovieDetailsActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUrls.detailsPath(vod, null, false)))).setup()
        // Once the app has started, the user signs in.
        assertEquals(paths.toString(), LoginStatus.LoggedIn, JobTestSupport.signIn())
        MobileZaldaFen.resolvePlayback(details.get(), content, listener, false)
        return details
    }

    /** The details page reopened to play (as the flow asks) starts the engine or fails. */
    private fun reopenToPlay(details: ActivityController<MovieDetailsActivity>) {
        var next: Intent? = null
        JobTestSupport.waitUntil { next = shadowOf(details.get()).nextStartedActivity; next != null || failures.isNotEmpty() }
        assertTrue("$failures", failures.isEmpty())
        details.newIntent(next)
    }

    @Test
    fun aPurchasedVodAcquiresItsStreamSessionAndPlays() {
        val details = play(vod("vod-8", "Vod 8"))
        reopenToPlay(details)
        JobTestSupport.waitUntil { details.get().playbackController?.fragment?.mediaSession?.session?.player?.player?.playerState == PlayerState.PLAY }

        val request = generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }
            .first { it.path!!.contains("/stream_sessions/") }
        assertTrue(request.path!!, request.path!!.matches(Regex("/core/v5/stream_sessions/${ClientConfig2.baseUrl}/([^/]+/)?vod/play.json\\?current_state=play")))
        assertTrue(request.body.readUtf8().contains("vod-8"))
    }

    @Test
    fun anUnpurchasedChannelIsRefusedWithThePurchaseMessage() {
        val channel = ContentDataFactory.fromChannel(EpgChannel(ChannelData().apply {
            id = "c2"; name = "Channel 2"; region = "national"; sku_ids = listOf("s2")
            offers = listOf(OfferInfo().apply { offer_id = "o2" })
        }))
        play(channel)
        JobTestSupport.waitUntil { failures.isNotEmpty() }

        assertTrue("${failures[0]}", failures[0] is PlaybackException || failures[0].cause is PlaybackException)
        val messages = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        assertTrue("$messages", messages.contains("Purchase."))
        assertFalse(paths.toString(), paths.any { it.contains("/stream_sessions/") })
    }

    @Test
    fun aFailedSessionFetchLogsItsCause() {
        val lines = CopyOnWriteArrayList<String>()
        Logger.getRootLogger().addAppender(object : AppenderSkeleton() {
            override fun append(event: LoggingEvent) { lines.add(event.renderedMessage) }
            override fun close() = Unit
            override fun requiresLayout() = false
        })
        // vod-9 is sold, but the guide answers its lookup with a server error.
        val details = play(vod("vod-9", "Vod 9"))
        reopenToPlay(details)

        JobTestSupport.waitUntil { lines.any { it.contains("session fetch for id vod-9 failed") } }
        val line = lines.first { it.contains("session fetch for id vod-9 failed") }
        assertFalse(line, line.contains("{}"))
        assertTrue(line, line.contains("500"))
    }
}
