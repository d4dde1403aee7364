package com.symerex.client.connect.core.media.session.authorization

import com.symerex.client.connect.core.util.ClientConfig2
import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.mediaengine.PlayerType
import com.symerex.client.rest.data.VideoOnDemandData
import app.player.VodPlayer
import app.session.MediaSession2
import com.symerex.client.rest.MobiRestConnector
import media.MediaParams
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import playback3.PlaybackSessionModel
import stream.session.StreamSessionManager2
import java.lang.reflect.Proxy
import java.time.Duration
import javax.inject.Provider

/** Job 40: SessionPlaybackAuthorizer runs the playback checks, then StreamSessionManager2 acquires the MOBI stream session. */
@RunWith(RobolectricTestRunner::class)
class StreamAuthorizationJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /** A VOD item on the HLS player; the other members answer their type's zero. */
    private val vod = Proxy.newProxyInstance(MediaParams::class.java.classLoader, arrayOf(MediaParams::class.java)) { _, m, _ ->
        when (m.name) {
            "getPlaybackConfiguration" -> PlaybackConfiguration()
            "getPlayerType" -> PlayerType.HLS_EXO
            "getMediaType" -> MediaConstants.MEDIA_TYPE.VOD
            "getContentId" -> "vod-7"
            "getMediaClass" -> "vod"
            else -> when (m.returnType) { java.lang.Long.TYPE -> 0L; java.lang.Boolean.TYPE -> false; else -> null }
        }
    } as MediaParams

    private fun authorize(): Result<AcquiredSession> {
        val app = RuntimeEnvironment.getApplication()
        val component = AppManager.getDependencyProvider()
        StreamSessionManager2.streamService = null
        component.noRetryConnectorProvider = Provider<MobiRestConnector> { component.mobiRestConnectorProvider.get() }
        val session = MediaSessionCompat(app, "job40")
        session.setPlaybackState(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build())
        val model = PlaybackSessionModel().apply { mediaType = MediaConstants.MEDIA_TYPE.VOD }
        return runCatching {
            SessionPlaybackAuthorizer.authorizePlaybackSingle(app, null, component.getAuthController(), model, vod,
                "https://cdn/vod-7.m3u8", session.controller).toBlocking().value()
        }
    }

    @Test
    fun checksPassAndTheStreamSessionIsAcquired() {
        server.enqueue(MockResponse().setBody("""{"keep_alive_time": 120, "ats_url_encryption": {"key": "k-1"}}"""))
        server.start()
        JobTestSupport.pointMobiAt(server)

        assertEquals("k-1", authorize().getOrThrow().sessionId)
        val request = server.takeRequest()
        assertTrue(request.path!!, request.path!!.matches(Regex("/core/v5/stream_sessions/${ClientConfig2.baseUrl}/([^/]+/)?vod/play.json\\?current_state=play")))
        assertTrue(request.body.readUtf8().contains("vod-7"))
    }

    @Test
    fun withoutANetworkPlaybackIsRefused() {
        val error = authorize().exceptionOrNull()
        assertTrue("$error", error is PlaybackException || error?.cause is PlaybackException)
    }

    /** The authorized item's player starts its engine at the resume position, and the session's pause reaches it. */
    @Test
    fun theStartedPlayerPlaysPausesAndStopsInTheBackground() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val session = MediaSession2(activity, FrameLayout(activity), "job40-play", MediaSessionType.MAIN, null)
        session.session = PlaybackSessionModel().apply {
            mediaType = MediaConstants.MEDIA_TYPE.VOD
            primaryContent = ContentDataFactory.fromVod(VideoOnDemandData().apply { id = "vod-7"; name = "Vod 7" })
        }
        val player = VodPlayer(session, activity.applicationContext, activity, vod, null, "vod-7")

        player.startPlayback(vod.getResumePosition(), 1f)
        assertEquals(PlayerState.PLAY, player.player!!.playerState)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(5L, player.mediaTime)
        assertTrue(player.startReported)

        player.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.isPaused)

        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(player.player)
    }
}
