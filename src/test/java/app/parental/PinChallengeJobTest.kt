package app.parental

import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.view.KeyEvent
import app.captions.MediaSessionHolder
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.TvSignIn
import com.symerex.client.connect.tv.settings.SettingsBackEnd
import com.symerex.client.mediaengine.PlayerState
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * TV job 20, the playback gate: signed in with parental control on, a play link for a rated movie stops at the PIN
 * challenge until the remote enters the account's PIN; an unrated movie plays without it. (A class of its own: after
 * ParentalControlsJobTest's unsigned screens in the same JVM, the signed-in play stalled before its purchase check.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class PinChallengeJobTest {

    private fun latestDialogTexts() = SettingsBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** The operator's playback settings (as PlayLinkJobTest's) and its parental rule: programs rated TV-MA are locked. */
    private val playConfig = """"show_catchup":false,"enable_tivoplus_channel_url_template":false,"support_dai_channels":false,""" +
        """"enable_silent_retry":false,"disable_playback_retry":false,"enable_multiple_close_captions":false,""" +
        """"enable_in_home_check_for_external_local_channels":false,"is_ott_request":false,"allow_in_home_fallback":false,""" +
        """"standby_timeout_sec":0,"ui_idle_timeout_sec":0,"min_live_recents_duration_secs":30,"timeshift_buffer_duration_secs":3600,""" +
        """"recording_delay_sec":60,"media_quality":"HD","startover_availability_multiplier":1.0,"mediaclass_transport_map":{"vod":"DASH"},""" +
        """"media_policy":{"BandwidthAdaptation":true},"switchgroup_config_value_map":{},"remote_screen_toggle_enabled":false,""" +
        """"blocked_child_protection_ratings":"TV-MA,NC-17","blocked_child_protection_genre_ratings":[]"""

    @Test
    fun aRatedPlayAsksForThePinUntilItIsRightAndAnUnratedOnePlaysAtOnce() {
        val sessions = CopyOnWriteArrayList<String>()
        // Two bought movies: v7 rated TV-MA, v8 without a rating (the harmless slip: a movie lacking the field).
        // The account has a PIN (1234) and parental control on.
        val back = TvSignIn(playConfig, """"account": {"status": "active", "pin_enabled": true, "parental_control_enabled": true}, """) { request ->
            val path = request.path!!
            val vod = Regex("v[78]").find(path)?.value
            when {
                path.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"vod","sku_ids":["s1"]}]}""")
                path.contains("/offers.json") -> MockResponse().setBody("""{"offers":[{"offer_id":"o1","name":"Movies","offer_type":"vod","sku":["s1"]}]}""")
                path.contains("/ondemand/inventories.json") && vod != null -> MockResponse().setBody(
                    """{"vods":[{"id":"$vod","name":"${if (vod == "v7") "Harbour Lights" else "Quiet Meadow"}","type":"vod","media_id":"m-$vod",""" +
                        """"media_class":"vod","category":["movies"],"sku_ids":["s1"],"offers":[{"offer_id":"o1"}]""" +
                        (if (vod == "v7") ""","child_protection_rating":"TV-MA"}]}""" else "}]}"))
                path.contains("/vod/") && path.contains("/url_template_v2.json") ->
                    MockResponse().setBody("""{"template":"${request.requestUrl!!.resolve("/hls/")}{MID}.m3u8"}""")
                path.contains("/pin/validate.json") -> if (request.body.clone().readUtf8().contains("\"1234\"")) MockResponse().setBody(
                    """{"access_token":"mobi-access-2","refresh_token":"mobi-refresh-2","expires_in":3600}""")
                    else MockResponse().setResponseCode(401).setBody("""{"error_code": "AM-110", "error_message": "Wrong PIN"}""")
                path.contains("/stream_sessions/") -> {
                    sessions.add(request.body.clone().readUtf8())
                    MockResponse().setBody("""{"keep_alive_time":120,"ats_url_encryption":{"key":"k-1"}}""")
                }
                else -> null
            }
        }
        try {
            back.start(intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/action/@/play/vod/v7")))
            back.shell.pause().resume()
            JobTestSupport.waitUntil { SignedInTv.profileCells(back.tv()).isNotEmpty() }
            SignedInTv.pickFirstProfile(back.shell.get().window, back.tv())
            val window = back.shell.get().window
            // The rated movie stops at the PIN challenge, which names its rating.
            JobTestSupport.waitUntil { back.tv()!!.fragmentNavigator.currentFragment is PinChallengeFragment }
            val gate = back.tv()!!.fragmentNavigator.currentFragment as PinChallengeFragment
            assertTrue(TvBackEnd.texts(gate.view).toString(), "Parental check description: TV-MA" in TvBackEnd.texts(gate.view))
            // It hides what lies under it (the channel header a tune leaves): its background is opaque.
            assertEquals(PixelFormat.OPAQUE, gate.requireView().background?.opacity)
            // A wrong PIN on the remote's digit keys is refused; the alert closes with OK.
            for (key in listOf(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9)) SignedInTv.remote(window, key)
            JobTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue(latestDialogTexts().toString(), latestDialogTexts().contains("PIN incorrect"))
            SignedInTv.remote(ShadowDialog.getLatestDialog().window!!, KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(sessions.toString(), sessions.isEmpty())
            // The right PIN plays the movie.
            for (key in listOf(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4)) {
                SignedInTv.remote(window, key)
            }
            JobTestSupport.waitUntil { MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY }
            assertTrue(sessions.toString(), sessions.single().contains("v7"))
            assertFalse(back.tv()!!.fragmentNavigator.currentFragment is PinChallengeFragment)

            // The unrated movie plays with no PIN asked.
            back.shell.pause()
            back.shell.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/action/@/play/vod/v8")))
            back.shell.resume()
            JobTestSupport.waitUntil {
                assertFalse(back.tv()!!.fragmentNavigator.currentFragment is PinChallengeFragment)
                MediaSessionHolder.getInstance().session?.getDebugInfo()?.contains("m-v8.m3u8") == true &&
                    MediaSessionHolder.getInstance().session?.player?.player?.playerState == PlayerState.PLAY
            }
            assertTrue(sessions.toString(), sessions.size == 2 && sessions[1].contains("v8"))
        } finally {
            back.stop()
        }
    }
}
