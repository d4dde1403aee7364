package com.symerex.client.connect.mobile.playback

import android.content.Intent
import android.net.Uri
import android.view.View
import app.deeplink.DeepLinkUrls
import app.featureflags.FeatureFlagStore
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.rest.data.VideoOnDemandData
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Job 29: a VOD played from a phone details page plays in the page's playback container, goes full screen and pauses. */
@RunWith(RobolectricTestRunner::class)
class PlaybackJobTest {

    private val server = MockWebServer()
    private val paths = CopyOnWriteArrayList<String>()

    @After
    fun stop() = server.shutdown()

    @Test
    fun aVodFromItsDetailsPagePlaysGoesFullScreenAndPauses() {
        JobTestSupport.sellingVods(server, mapOf("vod-7" to "Vod 7", "vod-8" to "Vod 8"), paths)
        // The operator's flags turn the inline player on.
        FeatureFlagStore.loadFlags(AppManager.instance, "{\"enable_inline_player\": true}")
        val content = ContentDataFactory.fromVod(VideoOnDemandData().apply {
            id = "vod-7"; name = "Vod 7"; type = "vod"; media_id = "m-vod-7"; media_class = "ott_vod"
            offers = listOf(OfferInfo().apply { offer_id = "o1" })
        })
        val details = Robolectric.buildActivity(MovieDetailsActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUrls.detailsPath(content, null, false)))).setup()
        // Once the app has started, the user signs in.
        assertEquals(paths.toString(), LoginStatus.LoggedIn, JobTestSupport.signIn())
        val activity = details.get()

        // Play: the flow's checks pass and it reopens the details page to play, which it does inline.
        MobileZaldaFen.resolvePlayback(activity, content, null, false)
        var next: Intent? = null
        JobTestSupport.waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        assertTrue(next!!.getBooleanExtra("should_start_playback", false))
        details.newIntent(next)
        JobTestSupport.waitUntil { activity.playbackController?.fragment?.mediaSession?.session?.player?.player != null }

        val fragment = activity.playbackController!!.fragment!!
        fun host() = fragment.playbackHost as InlinePlaybackController
        val engine = fragment.mediaSession!!.session.player!!.player!!
        JobTestSupport.waitUntil { engine.playerState == PlayerState.PLAY }
        assertTrue(paths.toString(), paths.any { it.contains("/stream_sessions/") && it.contains("/vod/play.json") })

        assertEquals(MobilePlaybackFragment.PlaybackMode.INLINE, fragment.playbackMode)
        assertTrue(host().playerView.parent === activity.playbackContainer)

        // A tap on the inline player goes full screen: the player view moves into the full-screen container.
        fragment.inlineControls.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(MobilePlaybackFragment.PlaybackMode.FULL_SCREEN, fragment.playbackMode)
        val host = fragment.playbackHost as InlinePlaybackController
        assertEquals(View.VISIBLE, host.fullScreenContainer.visibility)
        assertTrue(host.playerView.parent === host.fullScreenContainer)

        // Pause: the full-screen controls' pause reaches the engine.
        fragment.playbackController!!.pause()
        JobTestSupport.waitUntil { engine.playerState == PlayerState.PAUSED }
    }
}
