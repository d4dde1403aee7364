package com.symerex.client.connect.tv.playback

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.captions.MediaSessionHolder
import app.mainmenu.TvBaseFragment
import app.player2.BasePlayer
import app.tv.browse2.ContentDataItem
import app.tv.browse2.ContentDataRow
import app.tvdetails.InfoOverlayFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.playback.ShadowPublishingMediaSession
import com.symerex.client.connect.mobile.playback.ShadowSessionMediaController
import com.symerex.client.connect.mobile.playback.ShadowSessionTransportControls
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.TvBackEnd.Companion.texts
import com.symerex.client.connect.tv.TvSignIn
import com.symerex.client.mediaengine.PlayerState
import movies2.RecordingDetailsFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Job 10: a play link for a title that two on-demand assets carry opens the play options overlay, which lists both
 * (the account has bought neither, so both need a subscription); the playback controls' audio options list the live
 * stream's audio tracks and captions, and a track chosen by the remote reaches the player, which plays on after the pause.
 * The controls' Record records the playing program and their Details shows it.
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

    private var live: SignedInTv? = null

    @After
    fun stop() {
        backEnd.stop()
        live?.stop()
    }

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
        // A row's title, expiry and rating each lie on a spot of their own.
        var row = overlay.view!!.findViewById<View>(R.id.playback_option_title)!!
        while (row.findViewById<View>(R.id.rating_indicator) == null) row = row.parent as View
        JobTestSupport.assertApart(row.findViewById(R.id.playback_option_title)!!, row.findViewById(R.id.playback_option_subtitle)!!,
            row.findViewById(R.id.rating_indicator)!!)
    }

    /** Play/pause holds the focus: OK there plays on from the pause at once; the remote's PAUSE (the session's) pauses again. */
    private fun playPauseActsOnOk(app: SignedInTv, player: () -> BasePlayer?) {
        app.await("play/pause focused") { app.shell.window.decorView.findFocus()?.id == R.id.playback_btn_playpause }
        // It shows its mark.
        assertTrue((app.shell.window.decorView.findFocus() as ImageButton).drawable.intrinsicWidth > 0)
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("playing on OK") { player()?.player?.playerState == PlayerState.PLAY && !TvBaseFragment.isPaused() }
        MediaSessionHolder.getInstance().mediaController!!.transportControls.pause()
        app.await("paused again") { TvBaseFragment.isPaused() }
    }

    companion object {
        /**
         * Each option row of [list]: its one shown text with nothing else shown beside it but, maybe, a mark (an image with
         * a size that draws); and whether it shows that mark.
         */
        fun rows(list: ViewGroup) = (0 until list.childCount).map { list.getChildAt(it) as ViewGroup }.map { row ->
            val shown = (0 until row.childCount).map { row.getChildAt(it) }
                .filter { it.isShown && it.width > 0 && it.height > 0 && (it !is ImageView || it.drawable?.current != null) }
            val mark = shown.filterIsInstance<ImageView>()
            assertEquals(shown.toString(), 1 + mark.size, shown.size)
            texts(row).single() to mark.isNotEmpty()
        }
    }

    /** The remote's [keyCode] on [dialog]'s window, which a TV never puts in touch mode. */
    private fun remote(dialog: Dialog, keyCode: Int) {
        val window = dialog.window!!
        if (window.decorView.isInTouchMode) window.decorView.viewRootImpl.touchModeChanged(false)
        SignedInTv.remote(window, keyCode)
    }

    @Test
    @Config(shadows = [ShadowPublishingMediaSession::class, ShadowSessionMediaController::class, ShadowSessionTransportControls::class])
    fun theControlsAudioOptionsListTheStreamsTracksAndCaptionsAndOneChosenReachesThePlayer() {
        // Live TV's channels are of the TV media class, whose URL template names the stream; its playlist names a
        // Spanish and an English (default) audio rendition and closed captions.
        val app = SignedInTv(SignedInTv.PLAY_CONFIG) { request ->
            val path = request.path!!
            when {
                path.contains("/tv/DASH/url_template_v2.json") ->
                    MockResponse().setBody("""{"template":"${request.requestUrl!!.resolve("/hls/live.m3u8")}"}""")
                path.startsWith("/hls/live.m3u8") -> MockResponse().setBody("#EXTM3U\n" +
                    "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"es\",NAME=\"Spanish\"\n" +
                    "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES\n" +
                    "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",LANGUAGE=\"en\",INSTREAM-ID=\"CC1\"\n" +
                    "#EXT-X-STREAM-INF:BANDWIDTH=2000000,AUDIO=\"a\",CLOSED-CAPTIONS=\"cc\"\nvideo.m3u8\n")
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(SignedInTv.channel("c1", "One", 1),
                    SignedInTv.channel("c2", "Two", 2)).replace("\"media_class\":\"live\"", "\"media_class\":\"tv\""))
                // The recording's page asks for the program's recording.
                path.contains("/single.json?status=all&programIds=nc1") ->
                    MockResponse().setBody("""{"recording":[{"id":"r9","program_id":"nc1","channel_id":"c1","recording_status":"ongoing"}]}""")
                // Each channel's program carries its description and may be recorded; a recording request is granted.
                path.contains("/single.json") -> MockResponse().setBody("""{"id":"r9","program_id":"nc1","channel_id":"c1","recording_status":"ongoing"}""")
                path.contains("/programs.json") -> SignedInTv.liveTv(request)!!.let { it.setBody(it.getBody()!!.readUtf8()
                    .replace("\"duration\"", "\"description\":\"Headlines of the hour\",\"is_recording_enabled\":true,\"duration\""))
                }
                else -> SignedInTv.liveTv(request)
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS.replace("}", ", \"enable_recordings\": true}"))
        live = app
        val player = { MediaSessionHolder.getInstance().session?.player }
        app.await("live TV plays English") { player()?.selectedAudioTrack?.language == "en" }
        // The remote's PAUSE goes to the active media session, as the system hands it on; BACK brings up the controls.
        MediaSessionHolder.getInstance().mediaController!!.transportControls.pause()
        app.await("paused") { TvBaseFragment.isPaused() }
        app.dpad(KeyEvent.KEYCODE_BACK)
        app.await("the playback controls") { app.tv.fragmentNavigator.currentFragment is PlaybackFragment }
        val controls = app.tv.fragmentNavigator.currentFragment!!.view!!
        // The controls offer no Next episode; play/pause holds the focus as they open, so OK acts at once.
        assertTrue(texts(controls).toString(), "Next episode" !in texts(controls))
        playPauseActsOnOk(app, player)
        assertEquals(listOf("Details", "Record"), listOf(R.id.playback_btn_details,
            R.id.playback_btn_record).map { controls.findViewById<TextView>(it)!!.text.toString() })
        // OK on Record: the playing program's record options (its extra time); 5 minutes sends the recording request, and
        // Record then shows the program recorded.
        val record = controls.findViewById<View>(R.id.playback_btn_record)!!
        // Record shows once the binder knows the playing program.
        app.await("Record for the playing program") { record.isShown }
        app.dpadTo("the record button", KeyEvent.KEYCODE_DPAD_DOWN) { it === record }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the extra time choice") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.post_roll_duration_button_view)?.isShown == true }
        val extraTime = ShadowDialog.getLatestDialog()
        val durations = extraTime.requireViewById<ViewGroup>(R.id.post_roll_duration_button_view)
        assertEquals(listOf("0", "5", "15", "30"), texts(durations))
        SignedInTv.pressOn(extraTime.window!!, durations.getChildAt(1))
        app.await("the program recorded") { record.isSelected }
        assertTrue(app.sent.toString(), app.sent.any { it.first.contains("/single.json") && it.second.contains("\"program_id\":\"nc1\"") })
        // Record on a recording program: the toast names the extra time picked; OK on Record again opens the
        // recording's options (the program is of no series: the recording's own page), and BACK returns to the controls.
        app.await("the extra time toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Extend individual postroll") == true }
        assertEquals("Extend individual postroll: 5.", ShadowToast.getTextOfLatestToast())
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the recording's options") { (app.tv.fragmentNavigator.currentFragment as? RecordingDetailsFragment)?.recordButton?.text?.isNotEmpty() == true }
        assertEquals(listOf("Play", "Manage recording", "More info"), texts(app.tv.fragmentNavigator.currentFragment!!.view))
        // The page stands alone, the controls gone from under it; DOWN keeps the focus in it. BACK: play/pause focused.
        val page = app.tv.fragmentNavigator.currentFragment!!.view!!
        app.dpad(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(!controls.isShown && generateSequence(app.shell.window.decorView.findFocus()) { it.parent as? View }.any { it === page })
        app.dpad(KeyEvent.KEYCODE_BACK)
        app.await("the controls after the options") { app.tv.fragmentNavigator.currentFragment is PlaybackFragment }
        app.await("play/pause focused") { app.shell.window.decorView.findFocus()?.id == R.id.playback_btn_playpause }
        app.dpadTo("the record button again", KeyEvent.KEYCODE_DPAD_DOWN) { it === record }
        // OK on Details: the program's title and description; BACK returns to the controls.
        app.dpadTo("the details button", KeyEvent.KEYCODE_DPAD_UP) { it.id == R.id.playback_btn_details }
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the program's details") { app.tv.fragmentNavigator.currentFragment is InfoOverlayFragment }
        val details = texts(app.tv.fragmentNavigator.currentFragment!!.view)
        assertTrue(details.toString(), details.containsAll(listOf("News on c1", "Headlines of the hour")))
        app.dpad(KeyEvent.KEYCODE_BACK)
        app.await("the playback controls again") { app.tv.fragmentNavigator.currentFragment is PlaybackFragment }
        playPauseActsOnOk(app, player)
        SignedInTv.pressOn(app.shell.window, app.tv.fragmentNavigator.currentFragment!!.view!!.findViewById(R.id.playback_btn_audio_options)!!)

        val options = ShadowDialog.getLatestDialog()
        app.await("the audio options") { options.isShowing && texts(options.window!!.decorView).size == 4 }
        assertEquals(listOf("English", "Spanish", "CC off", "CC on"), texts(options.window!!.decorView))
        // Each row shows its label alone, and a mark only on the playing track and the captions setting (off).
        assertEquals(listOf("English" to true, "Spanish" to false, "CC off" to true, "CC on" to false),
            listOf(R.id.track_list, R.id.cc_list).flatMap { rows(options.requireViewById(it)) })
        val focused = { (options.window!!.decorView.findFocus() as? TextView)?.text?.toString() }
        // UP lands on the top row, the English track, which plays already: OK there (a slip) changes nothing.
        remote(options, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("English", focused())
        remote(options, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("en", player()!!.selectedAudioTrack!!.language)
        remote(options, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Spanish", focused())
        remote(options, KeyEvent.KEYCODE_DPAD_CENTER)
        app.await("the player plays Spanish") { player()?.selectedAudioTrack?.language == "es" }
        // BACK closes the options; the remote's PLAY, through the media session, plays on from the pause.
        remote(options, KeyEvent.KEYCODE_BACK)
        MediaSessionHolder.getInstance().mediaController!!.transportControls.play()
        app.await("playing again") { !options.isShowing && player()?.player?.playerState == PlayerState.PLAY && !TvBaseFragment.isPaused() }
    }
}
