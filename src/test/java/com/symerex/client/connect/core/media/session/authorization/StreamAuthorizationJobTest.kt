/*
 * Exercises the play path on a phone details page against PlaybackBackEnd, which wraps the mock
 * server and exposes the request paths and stream-session requests it recorded. Each test attaches
 * a log4j appender to the root logger and signs in to open a details page. It then calls
 * MobileZaldaFen.resolvePlayback with a listener that stores errors and answers the profile prompt
 * with pickProfile. Assertions read the stored failures, the dialogs on screen, the recorded
 * requests and the collected log lines.
 */
package com.symerex.client.connect.core.media.session.authorization

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.resources.VidManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.mobile.playback.MobileZaldaFen
import com.symerex.client.connect.mobile.playback.PlaybackBackEnd
import com.symerex.client.mediaengine.PlayerState
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.OfferInfo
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 40, its refusals: signed in from the app's start, a play from a phone details page runs the playback checks
 * before any stream session is asked for; an unpurchased channel is refused with the purchase message, and a stream
 * session the server refuses plays nothing and logs its cause.
 */
@RunWith(RobolectricTestRunner::class)
class StreamAuthorizationJobTest {

    private val server = MockWebServer()
    private val backEnd = PlaybackBackEnd(server)
    /**
     * Log messages, appended by the appender and read by waitUntil polls; a copy-on-write list
     * lets those reads iterate while events are being added.
     */
    private val lines = CopyOnWriteArrayList<String>()
    private val failures = CopyOnWriteArrayList<Throwable>()

    /**
     * onError keeps every throwable and onSuccess does nothing, so the tests can only wait on
     * failures.
     */
    private val listener = object : MobileZaldaFen.ZaldaFenListener {
        override fun onSuccess() = Unit
        override fun onError(throwable: Throwable) { failures.add(throwable) }
    }

    @After
    fun stop() {
        JobTestSupport.endSignInWait()
        server.shutdown()
        VidManager.getInstance().reset()
    }

    /**
     * Keeps each event's rendered message; requiresLayout is false because only the message text
     * is needed.
     */
    private fun logs() = Logger.getRootLogger().addAppender(object : AppenderSkeleton() {
        override fun append(event: LoggingEvent) { lines.add(event.renderedMessage) }
        override fun close() = Unit
        override fun requiresLayout() = false
    })

    /**
     * Gathers the non-empty texts of visible TextViews under view, depth first. Visibility is
     * checked before recursing, so a hidden group hides its whole subtree. For example, a visible
     * layout holding a visible "A", a gone "B" and an empty text gives ["A"].
     */
    private fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anUnpurchasedChannelIsRefusedWithThePurchaseMessage() {
        logs()
        val details = backEnd.signInAndOpen(PlaybackBackEnd.movie("vod-8", "Vod 8"))
        // A channel whose only offer is o2, built as content data so it can be passed to
        // resolvePlayback like the movie.
        val channel = ContentDataFactory.fromChannel(EpgChannel(ChannelData().apply {
            id = "ch-2"; name = "Channel 2"; offers = listOf(OfferInfo().apply { offer_id = "o2" })
        }))

        MobileZaldaFen.resolvePlayback(details.get(), channel, listener, false)
        // Playback waits for a profile choice; picking Viewer lets the checks go on.
        PlaybackBackEnd.pickProfile("Viewer")
        JobTestSupport.waitUntil { failures.isNotEmpty() }

        // The subscription check refuses the channel's airing program: its offer o2 was never bought.
        val refusal = failures[0]
        assertTrue("$refusal", refusal is PlaybackException)
        assertEquals(2, (refusal as PlaybackException).errorCode)
        // Any showing dialog passes if one of its visible texts starts with "Purchase.".
        JobTestSupport.waitUntil { ShadowDialog.getShownDialogs().any { d -> d.isShowing && shownTexts(d.window!!.decorView).any { it.startsWith("Purchase.") } } }
        // The channel's programs were looked up, with ch-2 in the path, and no session request
        // followed.
        assertTrue(backEnd.paths.toString(), backEnd.paths.any { it.contains("/programs.json") && it.contains("ch-2") })
        assertTrue(backEnd.sessions.toString(), backEnd.sessions.isEmpty())
    }

    @Test
    fun aStreamSessionTheServerRefusesPlaysNothingAndLogsItsCause() {
        logs()
        val content = PlaybackBackEnd.movie("vod-9", "Vod 9")
        val details = backEnd.signInAndOpen(content)
        val activity = details.get()

        MobileZaldaFen.resolvePlayback(activity, content, listener, false)
        PlaybackBackEnd.pickProfile("Viewer")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The flow starts another activity; its intent is handed back to the same details activity
        // through newIntent so the play goes on there.
        JobTestSupport.waitUntil { app.peekNextStartedActivity() != null }
        details.newIntent(app.nextStartedActivity)

        // The checks passed and the session was asked for; the server's error stops the play before the engine starts.
        JobTestSupport.waitUntil { backEnd.sessions.isNotEmpty() && lines.any { it.contains("500") } }
        assertTrue(backEnd.sessions[0].second, backEnd.sessions[0].second.contains("vod-9"))
        val failed = lines.first { it.contains("500") }
        // The logged line must carry more than an empty "{}" body.
        assertFalse(failed, failed.contains("{}"))
        // Every link in this chain may be null; a null engine means the player never came to
        // exist, which also passes.
        val engine = activity.playbackController?.fragment?.mediaSession?.session?.player?.player
        assertTrue("${engine?.playerState}", engine == null || engine.playerState != PlayerState.PLAY)
    }
}
